package ca;

import y9.g0_2;

public abstract class e_2 {
    private static final g0_2 a = new g0_2("CANCELLED");

    /**
     * Number of slots in each semaphore segment.
     */
    public static final int f() {
        return 16;
    }

    /**
     * The symbol put in a slot whose waiter was cancelled.
     */
    public static final g0_2 c() {
        return a;
    }
}
