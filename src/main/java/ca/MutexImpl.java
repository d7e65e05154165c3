package ca;

import java.util.ArrayDeque;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

/**
 * A mutex whose holder is MutexKt.getNoOwner() while unlocked. Callers that find it locked are
 * queued in arrival order, and each unlock hands the lock straight to the first of them.
 */
final class MutexImpl implements Mutex {
    private Object holder;

    private final ArrayDeque<Object[]> waiters = new ArrayDeque<>();

    public MutexImpl(boolean locked) {
        holder = locked ? null : MutexKt.getNoOwner();
    }

    @Override
    public synchronized boolean isLocked() {
        return holder != MutexKt.getNoOwner();
    }

    /**
     * Returns null once the lock is taken, or COROUTINE_SUSPENDED when the caller waits; its
     * continuation is then resumed with null when the lock passes to it.
     */
    @Override
    public Object lock(Object owner, Continuation continuation) {
        synchronized (this) {
            if (holder == MutexKt.getNoOwner()) {
                holder = owner;
                return null;
            }
            if (owner != null && holder == owner)
                throw new IllegalStateException("This mutex is already locked by " + owner);
            waiters.addLast(new Object[]{owner, continuation});
            return IntrinsicsKt.getCOROUTINE_SUSPENDED();
        }
    }

    /**
     * A null owner unlocks whatever holds the lock; any other owner must be the holder.
     */
    @Override
    public void unlock(Object owner) {
        Object[] next;
        synchronized (this) {
            if (holder == MutexKt.getNoOwner())
                throw new IllegalStateException("This mutex is not locked");
            if (owner != null && holder != owner)
                throw new IllegalStateException("This mutex is locked by " + holder + ", not by " + owner);
            next = waiters.pollFirst();
            holder = next == null ? MutexKt.getNoOwner() : next[0];
        }
        if (next != null)
            ((Continuation) next[1]).resumeWith(null);
    }
}
