package zalrivio.jroboplc.core.api;

/**
 * Holds the environment of the running program.
 */
public class EnvironmentInst {

    private static Environment environment;

    public static Environment get() {
        return environment;
    }

    public static void set(Environment env) {
        environment = env;
    }
}
