package c9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Checks the enum-entries list and the HTTP auth fragments.
 */
public class LibraryFragmentsTest {
    private enum Color { RED, GREEN, BLUE }

    @Test
    public void enumEntriesListsTheConstantsInOrder() {
        a_2 list = b_2.a(Color.values());
        assertEquals(3, list.size());
        assertSame(Color.GREEN, list.get(1));
        assertTrue(list.contains(Color.BLUE));
        assertEquals(2, list.indexOf(Color.BLUE));
        assertEquals(2, list.lastIndexOf(Color.BLUE));
        // TimeUnit.MICROSECONDS has ordinal 2 too, but belongs to another enum.
        assertFalse(list.contains(TimeUnit.MICROSECONDS));
        assertEquals(-1, list.indexOf(TimeUnit.MICROSECONDS));
        assertEquals(-1, list.lastIndexOf(TimeUnit.MICROSECONDS));
        assertFalse(list.contains("RED"));
        assertEquals(-1, list.indexOf("RED"));
        try {
            list.get(3);
            throw new AssertionError("get(3) should throw");
        } catch (IndexOutOfBoundsException expected) {
        }
    }

    @Test
    public void noChallengeResetsStateButKeepsSuccess() {
        cb.e_2 handler = new cb.e_2(null) {
        };
        ka.b_2 noChallenge = (host, response, context) -> false;
        for (ja.a_2 state : new ja.a_2[]{ja.a_2.FAILURE, ja.a_2.UNCHALLENGED, ja.a_2.SUCCESS}) {
            ja.e_2 authState = new ja.e_2();
            authState.d(state);
            assertFalse(handler.b(null, null, noChallenge, authState, null));
            assertSame(state == ja.a_2.SUCCESS ? ja.a_2.SUCCESS : ja.a_2.UNCHALLENGED, authState.c());
        }
    }

    @Test
    public void basicSchemeReportsItsName() {
        cb.b_2 scheme = new cb.b_2();
        assertEquals("basic", scheme.c());
        assertFalse(scheme.a());
        assertFalse(scheme.b());
        assertEquals("BASIC [complete=false]", scheme.toString());
    }
}
