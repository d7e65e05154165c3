package cb;

import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Consts;

public abstract class RFC2617Scheme extends AuthSchemeBase implements Serializable {
    private final Map params = new HashMap();

    private transient Charset credentialsCharset;

    public RFC2617Scheme(Charset charset) {
        // A null charset falls back to ASCII, so credentialsCharset is set after construction.
        this.credentialsCharset = charset != null ? charset : Consts.ASCII;
    }
}
