package cb;

import java.nio.charset.Charset;

public class d_2 implements ja.c_2 {
    private final Charset a;

    public d_2(Charset charset) {
        this.a = charset;
    }

    /**
     * Passes a null charset, and nothing in this class replaces it.
     */
    public d_2() {
        this(null);
    }
}
