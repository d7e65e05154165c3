// Stand-in for the Kotlin standard library's AbstractList (obfuscated as y8.c_2): only the members this project calls.
package y8;

import java.util.AbstractList;

public abstract class c_2<E> extends AbstractList<E> {
    /**
     * The number of elements; size() returns it.
     */
    public abstract int e();

    @Override
    public int size() {
        return e();
    }

    public static final class a {
        private a() {
        }

        /**
         * Throws IndexOutOfBoundsException unless 0 <= index < size.
         */
        public static void a(int index, int size) {
            if (index < 0 || index >= size)
                throw new IndexOutOfBoundsException("index: " + index + ", size: " + size);
        }
    }
}
