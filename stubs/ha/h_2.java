// Stand-in for Apache Commons Logging's LogFactory (obfuscated as ha.h_2): only the members this project calls.
package ha;

public abstract class h_2 {
    /**
     * Returns a log named after the given class.
     */
    public static a_2 k(Class clazz) {
        String name = clazz.getName();
        return new a_2() {
            @Override
            public String toString() {
                return name;
            }
        };
    }
}
