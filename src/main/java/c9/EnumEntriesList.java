/*
 * Read-only list of enum constants that gets its array from the provider on first use and caches
 * it. Lookups use an ordinal as the position, so each one takes constant time and relies on
 * entries[i] having ordinal i.
 */
package c9;

import java.io.Serializable;

import kotlin.collections.AbstractList;
import kotlin.collections.ArraysKt;
import kotlin.enums.EnumEntries;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

final class EnumEntriesList extends AbstractList implements EnumEntries, Serializable {
    /**
     * Volatile so that an array cached by one thread is seen by others; there is no lock, so two
     * first calls at once may both invoke the provider.
     */
    private volatile Enum[] cachedEntries;

    private final Function0<Enum[]> entriesProvider;

    public EnumEntriesList(Function0<Enum[]> entriesProvider) {
        super();
        Intrinsics.checkNotNullParameter(entriesProvider, "entriesProvider");
        this.entriesProvider = entriesProvider;
    }


    private final Enum[] getEntries() {
        Enum[] es = cachedEntries;
        if (es != null)
            return es;
        else {
            Enum[] produced = entriesProvider.invoke();
            cachedEntries = produced;
            return produced;
        }
    }

    @Override
    public final boolean contains(Object element) {
        if (!(element instanceof Enum))
            return false;
        return contains((Enum) element);
    }

    @Override
    public int getSize() {
        return getEntries().length;
    }

    public boolean contains(Enum element) {
        Intrinsics.checkNotNullParameter(element, "element");
        // Example: a constant with ordinal 2 is contained only if entries[2] is that same object;
        // an ordinal past the end gives null from getOrNull, so the result is false.
        return ArraysKt.getOrNull(getEntries(), element.ordinal()) == element;
    }

    @Override
    public Enum get(int index) {
        Enum[] entries = getEntries();
        AbstractList.Companion.checkElementIndex$kotlin_stdlib(index, entries.length);
        return entries[index];
    }

    @Override
    public final int indexOf(Object element) {
        if (!(element instanceof Enum))
            return -1;
        return indexOf((Enum) element);
    }


    @Override
    public final int lastIndexOf(Object element) {
        if (!(element instanceof Enum))
            return -1;
        return lastIndexOf((Enum) element);
    }

    public int indexOf(Enum element) {
        Intrinsics.checkNotNullParameter(element, "element");
        int ordinal = element.ordinal();
        return ArraysKt.getOrNull(getEntries(), ordinal) != element ? -1 : ordinal;
    }

    public int lastIndexOf(Enum element) {
        Intrinsics.checkNotNullParameter(element, "element");
        // Constants are distinct objects, so at most one position can hold the element, and the
        // last index equals the first.
        return indexOf(element);
    }

}
