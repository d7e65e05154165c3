// Stand-in for Apache HttpClient's AuthSchemeProvider (obfuscated as ja.c_2), with only the members that the fragments in cb implement.
package ja;

public interface AuthSchemeProvider {

}
