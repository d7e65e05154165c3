package cb;

import java.nio.charset.Charset;

import org.apache.http.Consts;

public class BasicScheme extends RFC2617Scheme {
    private boolean complete = false;

    public BasicScheme(Charset charset) {
        super(charset);
    }

    /**
     * Uses the ASCII charset. RFC2617Scheme also falls back to it when given null.
     */
    public BasicScheme() {
        this(Consts.ASCII);
    }

    @Override
    public boolean isConnectionBased() {
        return false;
    }

    @Override
    public String getSchemeName() {
        return "basic";
    }

    /**
     * complete is private and never assigned after its initializer, so this returns false.
     */
    @Override
    public boolean isComplete() {
        return complete;
    }


    @Override
    public String toString() {
        return "BASIC [complete=" + complete + "]";
    }
}
