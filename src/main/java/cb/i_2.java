/*
 * Authentication scheme provider holding two boolean settings, preferred and required; the
 * no-argument constructor sets both to true.
 */
package cb;

public class i_2 implements ja.AuthSchemeProvider {
    private final boolean preferred;
    private final boolean required;

    public i_2(boolean preferred, boolean required) {
        this.preferred = preferred;
        this.required = required;
    }

    public i_2() {
        this(true, true);
    }
}
