package ca;

import a9.d_2;

import java.util.ArrayDeque;

import y9.g0_2;

/**
 * A mutex whose owner is c_2.c() while unlocked. Callers that find it locked are queued in
 * arrival order, and each unlock hands the lock straight to the first of them.
 */
final class b_2 implements a_2 {
    /**
     * Returned by c(...) when the caller was queued instead of taking the lock.
     */
    static final g0_2 d = new g0_2("COROUTINE_SUSPENDED");

    private Object a;

    private final ArrayDeque<Object[]> b = new ArrayDeque<>();

    public b_2(boolean locked) {
        this.a = locked ? null : c_2.c();
    }

    @Override
    public synchronized boolean a() {
        return a != c_2.c();
    }

    /**
     * Returns null once the lock is taken, or d when the caller waits; its continuation is then
     * resumed with null when the lock passes to it.
     */
    @Override
    public Object c(Object owner, d_2 continuation) {
        synchronized (this) {
            if (a == c_2.c()) {
                a = owner;
                return null;
            }
            if (owner != null && a == owner)
                throw new IllegalStateException("This mutex is already locked by " + owner);
            b.addLast(new Object[]{owner, continuation});
            return d;
        }
    }

    /**
     * A null owner unlocks whatever holds the lock; any other owner must be the holder.
     */
    @Override
    public void b(Object owner) {
        Object[] next;
        synchronized (this) {
            if (a == c_2.c())
                throw new IllegalStateException("This mutex is not locked");
            if (owner != null && a != owner)
                throw new IllegalStateException("This mutex is locked by " + a + ", not by " + owner);
            next = b.pollFirst();
            a = next == null ? c_2.c() : next[0];
        }
        if (next != null)
            ((d_2) next[1]).resumeWith(null);
    }
}
