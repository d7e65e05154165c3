// Stand-in for the Kotlin standard library's Intrinsics (obfuscated as j9.l_2): only the members this project calls.
package j9;

public final class l_2 {
    private l_2() {
    }

    /**
     * Throws NullPointerException naming the parameter when value is null.
     */
    public static void e(Object value, String name) {
        if (value == null)
            throw new NullPointerException("Parameter specified as non-null is null: " + name);
    }
}
