// Stand-in for Apache HttpCore's HttpResponse (obfuscated as ia.q_2): only the members this project calls.
package ia;

public interface q_2 {

}
