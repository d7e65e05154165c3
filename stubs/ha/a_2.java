// Stand-in for Apache Commons Logging's Log (obfuscated as ha.a_2): only the members this project calls.
package ha;

public interface a_2 {

}
