package ca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Checks the mutex and the semaphore segment.
 */
public class MutexAndSegmentTest {
    private static void assertThrowsIllegalState(Runnable action) {
        try {
            action.run();
            throw new AssertionError("expected IllegalStateException");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void ownerLocksAndUnlocks() {
        a_2 mutex = c_2.a(false);
        assertFalse(mutex.a());
        assertThrowsIllegalState(() -> mutex.b("me"));
        assertNull(mutex.c("me", null));
        assertTrue(mutex.a());
        assertThrowsIllegalState(() -> mutex.c("me", null));
        assertThrowsIllegalState(() -> mutex.b("other"));
        mutex.b("me");
        assertFalse(mutex.a());
    }

    @Test
    public void defaultOwnerUnlocksAnyHolder() {
        a_2 mutex = c_2.b(true, 1, null);
        assertFalse(mutex.a());
        mutex.c("me", null);
        a_2.a_3.a(mutex, "ignored", 1, null);
        assertFalse(mutex.a());
        assertTrue(c_2.a(true).a());
    }

    @Test
    public void waiterGetsTheLockWhenReleased() {
        a_2 mutex = c_2.a(false);
        mutex.c("first", null);
        List<Object> resumed = new ArrayList<>();
        Object result = mutex.c("second", resumed::add);
        assertSame(b_2.d, result);
        assertTrue(resumed.isEmpty());
        mutex.b("first");
        assertEquals(1, resumed.size());
        assertTrue(mutex.a());
        assertThrowsIllegalState(() -> mutex.b("first"));
        mutex.b("second");
        assertFalse(mutex.a());
    }

    @Test
    public void cancelledSlotHoldsCancelledSymbol() {
        f_2 segment = new f_2(7, null, 0);
        assertEquals(e_2.f(), segment.n());
        assertEquals(e_2.f(), segment.r().length());
        segment.o(3, null, null);
        assertSame(e_2.c(), segment.r().get(3));
        assertNull(segment.r().get(2));
    }
}
