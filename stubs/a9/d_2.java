// Stand-in for the Kotlin standard library's Continuation (obfuscated as a9.d_2): only the members this project calls.
package a9;

public interface d_2 {
    /**
     * Resumes the suspended caller with the given result.
     */
    void resumeWith(Object result);
}
