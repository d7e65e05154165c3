package ca;

import y9.g0_2;

public abstract class c_2 {
    private static final g0_2 a = new g0_2("NO_OWNER");
    private static final g0_2 b = new g0_2("ALREADY_LOCKED_BY_OWNER");

    public static final a_2 a(boolean locked) {
        return new b_2(locked);
    }

    /**
     * Bit 0 of mask means locked was left out, so it defaults to false.
     */
    public static a_2 b(boolean locked, int mask, Object handler) {
        if ((mask & 1) != 0)
            locked = false;
        return a(locked);
    }

    public static final g0_2 c() {
        return a;
    }
}
