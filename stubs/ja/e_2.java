// Stand-in for Apache HttpClient's AuthState (obfuscated as ja.e_2): only the members this project calls.
package ja;

public class e_2 {
    private a_2 a = a_2.UNCHALLENGED;

    public a_2 c() {
        return a;
    }

    public void d(a_2 state) {
        this.a = state;
    }
}
