package cb;

public class f_2 implements ja.c_2 {
    private final boolean a;
    private final boolean b;

    public f_2(boolean preferred, boolean required) {
        this.a = preferred;
        this.b = required;
    }

    /**
     * With no arguments, both preferred and required are true.
     */
    public f_2() {
        this(true, true);
    }
}
