package cb;

import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public abstract class h_2 extends a_2 implements Serializable {
    private final Map a = new HashMap();

    private transient Charset b;

    public h_2(Charset charset) {
        // A null charset falls back to ia.b_2.b, so b is set after construction.
        this.b = charset != null ? charset : ia.b_2.b;
    }
}
