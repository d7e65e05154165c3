package ca;

public interface a_2 {
    boolean a();

    void b(Object owner);

    Object c(Object owner, a9.d_2 continuation);

    abstract class a_3 {
        /**
         * Bit 0 of mask means owner was left out, so it becomes null. Any non-null handler throws.
         */
        public static void a(a_2 mutex, Object owner, int mask, Object handler) {
            if (handler != null)
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: unlock");
            if ((mask & 1) != 0)
                owner = null;
            mutex.b(owner);
        }
    }
}
