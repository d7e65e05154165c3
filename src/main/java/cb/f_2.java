/*
 * Authentication scheme provider holding two boolean settings, preferred and required; the
 * no-argument constructor sets both to true.
 */
package cb;

public class f_2 implements ja.AuthSchemeProvider {
    private final boolean preferred;
    private final boolean required;

    public f_2(boolean preferred, boolean required) {
        this.preferred = preferred;
        this.required = required;
    }

    public f_2() {
        this(true, true);
    }
}
