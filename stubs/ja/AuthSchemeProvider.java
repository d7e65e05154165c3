// Stand-in for Apache HttpClient's AuthSchemeProvider, with only the members that the fragments in cb implement (the real interface asks for more).
package ja;

public interface AuthSchemeProvider {

}
