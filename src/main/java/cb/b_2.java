package cb;

import java.nio.charset.Charset;

public class b_2 extends h_2 {
    private boolean c = false;

    public b_2(Charset charset) {
        super(charset);
    }

    /**
     * Uses charset ia.b_2.b. h_2 also falls back to it when given null.
     */
    public b_2() {
        this(ia.b_2.b);
    }

    @Override
    public boolean a() {
        return false;
    }

    @Override
    public String c() {
        return "basic";
    }

    /**
     * c is private and never assigned after its initializer, so this returns false.
     */
    @Override
    public boolean b() {
        return c;
    }


    @Override
    public String toString() {
        return "BASIC [complete=" + c + "]";
    }
}
