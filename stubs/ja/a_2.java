// Stand-in for Apache HttpClient's AuthProtocolState (obfuscated as ja.a_2): only the members this project calls.
package ja;

public enum a_2 {
    UNCHALLENGED, CHALLENGED, HANDSHAKE, FAILURE, SUCCESS
}
