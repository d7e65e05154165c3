package c9;

import j9.l_2;
import j9.m_2;

public abstract class b_2 {
    /**
     * Returns a list read through a provider that always hands back the same entries array given
     * here.
     */
    public static final a_2 a(Enum[] entries) {
        l_2.e(entries, "entries");
        final class _a extends m_2 implements i9.a_2 {
            public _a() {
                super(0);
            }

            @Override // i9.a_2
            public final Enum[] invoke() {
                return entries;
            }
        }
        c_2 list = new c_2(new _a());
        list.size();
        return list;
    }

}
