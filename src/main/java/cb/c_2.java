/*
 * Authentication scheme provider holding an optional charset; the no-argument constructor leaves
 * it null.
 */
package cb;

import java.nio.charset.Charset;

public class c_2 implements ja.AuthSchemeProvider {
    private final Charset charset;

    public c_2(Charset charset) {
        this.charset = charset;
    }

    public c_2() {
        this(null);
    }
}
