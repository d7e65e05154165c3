// Stand-in for the Kotlin standard library's CoroutineContext (obfuscated as a9.g_2): only the members this project calls.
package a9;

public interface g_2 {

}
