// Stand-in for Apache HttpCore's HttpHost (obfuscated as ia.l_2): only the members this project calls.
package ia;

public class l_2 {

}
