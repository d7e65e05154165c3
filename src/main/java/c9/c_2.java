package c9;

import j9.l_2;

import java.io.Serializable;

import y8.g_2;

final class c_2 extends y8.c_2 implements c9.a_2, Serializable {
    private volatile Enum[] c;

    private final i9.a_2 b;

    public c_2(i9.a_2 entriesProvider) {
        super();
        l_2.e(entriesProvider, "entriesProvider");
        this.b = entriesProvider;
    }


    /**
     * Calls the provider once and keeps its array in the volatile field. Threads that race here
     * may each call it, but every later call reads the cached array.
     */
    private final Enum[] l() {
        Enum[] es = c;
        if (es != null)
            return es;
        else {
            Enum[] produced = (Enum[]) b.invoke();
            c = produced;
            return produced;
        }
    }

    @Override
    public final boolean contains(Object element) {
        if (!(element instanceof Enum))
            return false;
        return f((Enum) element);
    }

    @Override
    public int e() {
        return l().length;
    }

    /**
     * An enum belongs to this list only if the entry at its ordinal is that same instance. A
     * constant of another enum type with an equal ordinal fails the identity check.
     */
    public boolean f(Enum element) {
        l_2.e(element, "element");
        return (Enum) g_2.l(l(), element.ordinal()) == element;
    }

    @Override
    public Enum get(int index) {
        Enum[] entries = l();
        y8.c_2.a.a(index, entries.length);
        return entries[index];
    }

    @Override
    public final int indexOf(Object element) {
        if (!(element instanceof Enum))
            return -1;
        return n((Enum) element);
    }


    @Override
    public final int lastIndexOf(Object element) {
        if (!(element instanceof Enum))
            return -1;
        return p((Enum) element);
    }

    public int n(Enum element) {
        l_2.e(element, "element");
        int ordinal = element.ordinal();
        // The entries are in ordinal order, so a matching ordinal is also the list index.
        return (Enum) g_2.l(l(), ordinal) != element ? -1 : ordinal;
    }

    /**
     * Enum constants are unique, so the last index is always the first index.
     */
    public int p(Enum element) {
        l_2.e(element, "element");
        return indexOf(element);
    }

}
