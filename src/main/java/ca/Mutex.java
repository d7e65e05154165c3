/*
 * Declares a mutex that suspends its caller through a Kotlin Continuation until the lock is taken
 * for an optional owner, plus a helper that fills in defaulted unlock arguments.
 */
package ca;

import kotlin.coroutines.Continuation;

public interface Mutex {
    boolean isLocked();

    void unlock(Object owner);

    Object lock(Object owner, Continuation continuation);

    abstract class DefaultImpls {
        /**
         * Bit 1 of mask marks owner as defaulted, so it is replaced with null; any non-null
         * handler throws instead of unlocking.
         */
        public static void unlock(Mutex mutex, Object owner, int mask, Object handler) {
            if (handler != null)
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: unlock");
            if ((mask & 1) != 0)
                owner = null;
            mutex.unlock(owner);
        }
    }
}
