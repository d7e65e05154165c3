// Stand-in for the Kotlin standard library's Function0 (obfuscated as i9.a_2): only the members this project calls.
package i9;

public interface a_2<R> {
    R invoke();
}
