// Stand-in for the Kotlin standard library's ArraysKt (obfuscated as y8.g_2): only the members this project calls.
package y8;

public final class g_2 {
    private g_2() {
    }

    /**
     * Returns the element at index, or null when the index is out of range.
     */
    public static <T> T l(T[] array, int index) {
        return index >= 0 && index < array.length ? array[index] : null;
    }
}
