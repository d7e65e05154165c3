package cb;

/**
 * Abstract base that only implements ja.AuthScheme and adds no members.
 */
public abstract class AuthSchemeBase implements ja.AuthScheme {

}
