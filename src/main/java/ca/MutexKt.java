/*
 * Creates MutexImpl instances and holds NO_OWNER, the symbol that MutexImpl keeps as its holder
 * while unlocked.
 */
package ca;

import kotlinx.coroutines.internal.Symbol;

public abstract class MutexKt {
    private static final Symbol NO_OWNER = new Symbol("NO_OWNER");
    private static final Symbol ALREADY_LOCKED_BY_OWNER = new Symbol("ALREADY_LOCKED_BY_OWNER");

    public static final Mutex newMutex(boolean locked) {
        return new MutexImpl(locked);
    }

    public static Mutex newMutex(boolean locked, int mask, Object handler) {
        // Bit 0 of mask replaces locked with false; for example, mask 3 yields an unlocked mutex
        // whatever was passed.
        if ((mask & 1) != 0)
            locked = false;
        return newMutex(locked);
    }

    public static final Symbol getNoOwner() {
        return NO_OWNER;
    }
}
