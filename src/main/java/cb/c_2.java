package cb;

import java.nio.charset.Charset;

public class c_2 implements ja.c_2 {
    private final Charset a;

    public c_2(Charset charset) {
        this.a = charset;
    }

    /**
     * Passes a null charset, and nothing in this class replaces it.
     */
    public c_2() {
        this(null);
    }
}
