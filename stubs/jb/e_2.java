// Stand-in for Apache HttpCore's HttpContext (obfuscated as jb.e_2): only the members this project calls.
package jb;

public interface e_2 {

}
