// Stand-in for Apache HttpClient's AuthScheme (obfuscated as ja.b_2): only the members this project calls.
package ja;

public interface b_2 {
    /**
     * Tells whether the scheme authenticates a whole connection.
     */
    boolean a();

    /**
     * Tells whether the authentication exchange is complete.
     */
    boolean b();

    /**
     * The scheme name.
     */
    String c();
}
