// Stand-in for Apache HttpClient's AuthenticationStrategy (obfuscated as ka.b_2): only the members this project calls.
package ka;

import ia.l_2;
import ia.q_2;
import jb.e_2;

public interface b_2 {
    /**
     * Tells whether the response asks for authentication.
     */
    boolean a(l_2 host, q_2 response, e_2 context);
}
