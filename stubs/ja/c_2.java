// Stand-in for Apache HttpClient's AuthSchemeProvider (obfuscated as ja.c_2): only the members this project calls.
package ja;

public interface c_2 {

}
