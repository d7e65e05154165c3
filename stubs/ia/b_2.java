// Stand-in for Apache HttpCore's Consts (obfuscated as ia.b_2): only the members this project calls.
package ia;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class b_2 {
    /**
     * The ASCII charset.
     */
    public static final Charset b = StandardCharsets.US_ASCII;

    private b_2() {
    }
}
