/*
 * Wraps a given enum array in an EnumEntriesList whose provider returns that same array object,
 * not a copy; a null array is rejected by the parameter check.
 */
package c9;

import kotlin.enums.EnumEntries;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public abstract class EnumEntriesKt {
    public static final EnumEntries enumEntries(Enum[] entries) {
        Intrinsics.checkNotNullParameter(entries, "entries");
        final class EntriesProvider extends Lambda<Enum[]> implements Function0<Enum[]> {
            public EntriesProvider() {
                super(0);
            }

            @Override
            public final Enum[] invoke() {
                return entries;
            }
        }
        EnumEntriesList list = new EnumEntriesList(new EntriesProvider());
        // Reading the size once makes the provider run here, so the cache is already filled when
        // the list is returned.
        list.size();
        return list;
    }

}
