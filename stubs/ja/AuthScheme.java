// Stand-in for Apache HttpClient's AuthScheme, with only the members that the fragments in cb implement (the real interface asks for more).
package ja;

public interface AuthScheme {
    /**
     * Tells whether the scheme authenticates a whole connection.
     */
    boolean isConnectionBased();

    /**
     * Tells whether the authentication exchange is complete.
     */
    boolean isComplete();

    /**
     * The scheme name.
     */
    String getSchemeName();
}
