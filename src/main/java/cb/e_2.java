package cb;

import ia.l_2;
import ia.q_2;

public abstract class e_2 {
    public e_2(ha.a_2 log) {
        // A null log only triggers ha.h_2.k(getClass()), and its result is not kept.
        if (log == null) {
            ha.h_2.k(getClass());
        }
    }

    public boolean a(l_2 host, q_2 response, ka.b_2 authStrategy, ja.e_2 authState, jb.e_2 context) {
        throw null;
    }

    public boolean b(l_2 host, q_2 response, ka.b_2 authStrategy,
                     ja.e_2 authState, jb.e_2 context) {
        if (authStrategy.a(host, response, context)) {
            throw null;
        }
        // SUCCESS is left unchanged. Any state other than CHALLENGED, HANDSHAKE or SUCCESS is
        // reset to UNCHALLENGED before returning false.
        switch (authState.c()) {
            case CHALLENGED:
            case HANDSHAKE:
                throw null;
            case SUCCESS:
                break;
            default:
                authState.d(ja.a_2.UNCHALLENGED);
                break;
        }
        return false;
    }
}
