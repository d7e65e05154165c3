/*
 * Drives MutexImpl through its Mutex interface, including the mask-style default-argument helpers,
 * and checks that cancelling a SemaphoreSegment slot stores the cancelled symbol. A null
 * continuation is passed wherever lock should succeed at once, since a continuation is stored only
 * when the caller has to wait.
 */
package ca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import org.junit.Test;

/**
 * Checks the mutex and the semaphore segment.
 */
public class MutexAndSegmentTest {
    /**
     * Fails unless the action throws IllegalStateException. The AssertionError thrown inside the
     * try is not caught, because it is not an IllegalStateException.
     */
    private static void assertThrowsIllegalState(Runnable action) {
        try {
            action.run();
            throw new AssertionError("expected IllegalStateException");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void ownerLocksAndUnlocks() {
        Mutex mutex = MutexKt.newMutex(false);
        assertFalse(mutex.isLocked());
        // Unlocking an unlocked mutex throws before any owner comparison.
        assertThrowsIllegalState(() -> mutex.unlock("me"));
        assertNull(mutex.lock("me", null));
        assertTrue(mutex.isLocked());
        // Locking again with the current holder as owner throws instead of queueing a waiter.
        assertThrowsIllegalState(() -> mutex.lock("me", null));
        assertThrowsIllegalState(() -> mutex.unlock("other"));
        mutex.unlock("me");
        assertFalse(mutex.isLocked());
    }

    @Test
    public void defaultOwnerUnlocksAnyHolder() {
        // Mask bit 0 set means locked was omitted, so true is ignored and the mutex starts
        // unlocked.
        Mutex mutex = MutexKt.newMutex(true, 1, null);
        assertFalse(mutex.isLocked());
        mutex.lock("me", null);
        // Mask 1 replaces the owner with null, and a null owner may release any holder, so the
        // mismatched owner does not throw.
        Mutex.DefaultImpls.unlock(mutex, "ignored", 1, null);
        assertFalse(mutex.isLocked());
        assertTrue(MutexKt.newMutex(true).isLocked());
    }

    @Test
    public void waiterGetsTheLockWhenReleased() {
        Mutex mutex = MutexKt.newMutex(false);
        mutex.lock("first", null);
        List<Object> resumed = new ArrayList<>();
        // A second owner must wait: the call returns COROUTINE_SUSPENDED and queues this
        // continuation.
        Object result = mutex.lock("second", new Continuation<Object>() {
            @Override
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }

            @Override
            public void resumeWith(Object value) {
                resumed.add(value);
            }
        });
        assertSame(IntrinsicsKt.getCOROUTINE_SUSPENDED(), result);
        assertTrue(resumed.isEmpty());
        // Unlock hands the lock straight to second and resumes its continuation once, so the mutex
        // stays locked and first no longer holds it.
        mutex.unlock("first");
        assertEquals(1, resumed.size());
        assertTrue(mutex.isLocked());
        assertThrowsIllegalState(() -> mutex.unlock("first"));
        mutex.unlock("second");
        assertFalse(mutex.isLocked());
    }

    @Test
    public void cancelledSlotHoldsCancelledSymbol() {
        // Id 7, no previous segment and zero pointers; only the slot array is under test.
        SemaphoreSegment segment = new SemaphoreSegment(7, null, 0);
        assertEquals(SemaphoreKt.getSegmentSize(), segment.getNumberOfSlots());
        assertEquals(SemaphoreKt.getSegmentSize(), segment.getAcquirers().length());
        segment.onCancellation(3, null, null);
        assertSame(SemaphoreKt.getCancelled(), segment.getAcquirers().get(3));
        // The neighbouring slot stays null, so cancellation touches only the given index.
        assertNull(segment.getAcquirers().get(2));
    }
}
