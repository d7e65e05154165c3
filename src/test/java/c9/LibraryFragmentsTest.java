/*
 * Checks the list returned by EnumEntriesKt.enumEntries against a three-constant enum. It also
 * checks two HTTP auth pieces: the no-challenge path of
 * HttpAuthenticator.isAuthenticationRequested and the fixed answers of BasicScheme.
 */
package c9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import kotlin.enums.EnumEntries;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.auth.AuthProtocolState;
import org.apache.http.auth.AuthState;
import org.apache.http.impl.client.TargetAuthenticationStrategy;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Test;

/**
 * Checks the enum-entries list and the HTTP auth fragments.
 */
public class LibraryFragmentsTest {
    private enum Color { RED, GREEN, BLUE }

    @Test
    public void enumEntriesListsTheConstantsInOrder() {
        // Color.values() gives RED, GREEN and BLUE at indices 0 to 2, so each ordinal equals its
        // list index.
        EnumEntries list = EnumEntriesKt.enumEntries(Color.values());
        assertEquals(3, list.size());
        assertSame(Color.GREEN, list.get(1));
        assertTrue(list.contains(Color.BLUE));
        assertEquals(2, list.indexOf(Color.BLUE));
        assertEquals(2, list.lastIndexOf(Color.BLUE));
        // TimeUnit.MICROSECONDS has ordinal 2 too, but belongs to another enum.
        assertFalse(list.contains(TimeUnit.MICROSECONDS));
        assertEquals(-1, list.indexOf(TimeUnit.MICROSECONDS));
        assertEquals(-1, list.lastIndexOf(TimeUnit.MICROSECONDS));
        // A String is not an Enum, so the Object overloads answer false and -1 without reaching
        // the ordinal checks.
        assertFalse(list.contains("RED"));
        assertEquals(-1, list.indexOf("RED"));
        try {
            // Index 3 equals the size, the first invalid index, so checkElementIndex throws
            // IndexOutOfBoundsException.
            list.get(3);
            throw new AssertionError("get(3) should throw");
        } catch (IndexOutOfBoundsException expected) {
        }
    }

    @Test
    public void noChallengeResetsStateButKeepsSuccess() {
        // A null log is accepted; the empty anonymous subclass is needed only because
        // HttpAuthenticator is abstract.
        cb.HttpAuthenticator handler = new cb.HttpAuthenticator(null) {
        };
        // A 200 response carries no challenge, so the target strategy reports no request and the
        // method reaches its state switch.
        HttpResponse ok = new BasicHttpResponse(HttpVersion.HTTP_1_1, HttpStatus.SC_OK, "OK");
        // FAILURE takes the default branch and becomes UNCHALLENGED, UNCHALLENGED stays as it is,
        // and SUCCESS is kept.
        for (AuthProtocolState state : new AuthProtocolState[]{AuthProtocolState.FAILURE, AuthProtocolState.UNCHALLENGED, AuthProtocolState.SUCCESS}) {
            AuthState authState = new AuthState();
            authState.setState(state);
            assertFalse(handler.isAuthenticationRequested(null, ok, TargetAuthenticationStrategy.INSTANCE, authState, null));
            assertSame(state == AuthProtocolState.SUCCESS ? AuthProtocolState.SUCCESS : AuthProtocolState.UNCHALLENGED, authState.getState());
        }
    }

    @Test
    public void basicSchemeReportsItsName() {
        // The no-argument constructor passes ASCII; the name, connection flag and toString checked
        // here do not depend on the charset.
        cb.BasicScheme scheme = new cb.BasicScheme();
        assertEquals("basic", scheme.getSchemeName());
        assertFalse(scheme.isConnectionBased());
        assertFalse(scheme.isComplete());
        assertEquals("BASIC [complete=false]", scheme.toString());
    }
}
