package ca;

import kotlinx.coroutines.internal.Symbol;

public abstract class SemaphoreKt {
    private static final Symbol CANCELLED = new Symbol("CANCELLED");

    /**
     * Number of slots in each semaphore segment.
     */
    public static final int getSegmentSize() {
        return 16;
    }

    /**
     * The symbol put in a slot whose waiter was cancelled.
     */
    public static final Symbol getCancelled() {
        return CANCELLED;
    }
}
