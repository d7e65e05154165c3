// Stand-in for kotlinx.coroutines' Segment (obfuscated as y9.d0_2): only the members this project calls.
package y9;

import java.util.concurrent.atomic.AtomicInteger;

import a9.g_2;

public abstract class d0_2<S extends d0_2<S>> {
    /**
     * The segment id.
     */
    protected final long c;

    private final AtomicInteger d = new AtomicInteger();

    public d0_2(long id, S prev, int pointers) {
        this.c = id;
    }

    /**
     * Number of slots in this segment.
     */
    public abstract int n();

    /**
     * Marks the slot at index as cancelled.
     */
    public abstract void o(int index, Throwable cause, g_2 context);

    /**
     * Counts one more cleaned slot.
     */
    public final void p() {
        d.incrementAndGet();
    }
}
