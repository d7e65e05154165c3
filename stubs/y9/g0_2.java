// Stand-in for kotlinx.coroutines' Symbol (obfuscated as y9.g0_2): only the members this project calls.
package y9;

public final class g0_2 {
    private final String a;

    public g0_2(String name) {
        this.a = name;
    }

    @Override
    public String toString() {
        return a;
    }
}
