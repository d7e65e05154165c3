package cb;

/**
 * Empty implementation of ja.AuthSchemeProvider that adds no fields or methods.
 */
public class g_2 implements ja.AuthSchemeProvider {

}
