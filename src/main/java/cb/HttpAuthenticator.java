/*
 * Asks the given strategy whether an HTTP response carries an authentication challenge, then
 * adjusts the given AuthState; when no challenge is found, it returns false.
 */
package cb;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthProtocolState;
import org.apache.http.auth.AuthState;
import org.apache.http.client.AuthenticationStrategy;
import org.apache.http.protocol.HttpContext;

public abstract class HttpAuthenticator {
    public HttpAuthenticator(Log log) {
        // A null log only triggers LogFactory.getLog(getClass()), and its result is not kept.
        if (log == null) {
            LogFactory.getLog(getClass());
        }
    }

    public boolean a(HttpHost host, HttpResponse response, AuthenticationStrategy authStrategy, AuthState authState, HttpContext context) {
        throw null;
    }

    public boolean isAuthenticationRequested(HttpHost host, HttpResponse response, AuthenticationStrategy authStrategy,
                                             AuthState authState, HttpContext context) {
        if (authStrategy.isAuthenticationRequested(host, response, context)) {
            throw null;
        }
        // Reached only when the strategy reports no challenge: a SUCCESS state is left as it is,
        // while UNCHALLENGED and FAILURE are both set to UNCHALLENGED before false is returned.
        switch (authState.getState()) {
            case CHALLENGED:
            case HANDSHAKE:
                throw null;
            case SUCCESS:
                break;
            default:
                authState.setState(AuthProtocolState.UNCHALLENGED);
                break;
        }
        return false;
    }
}
