// Stand-in for the Kotlin standard library's Lambda (obfuscated as j9.m_2): only the members this project calls.
package j9;

public abstract class m_2 {
    public m_2(int arity) {
    }
}
