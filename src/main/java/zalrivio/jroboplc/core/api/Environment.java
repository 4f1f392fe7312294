/*
 * Gives modules the configuration and the single module manager made with it, and joins error
 * texts into one logged line.
 */
package zalrivio.jroboplc.core.api;

import org.slf4j.Logger;

/**
 * What the running program gives its modules: the configuration and the module manager.
 */
public class Environment {

    private final Configuration configuration;
    private final ModuleManager moduleManager = new ModuleManager();

    public Environment(Configuration configuration) {
        this.configuration = configuration;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public ModuleManager getModuleManager() {
        return moduleManager;
    }

    public void printError(Logger logger, String... texts) {
        // The texts are joined with spaces, so ("oh", "Database not found:", "nosuch") logs "oh
        // Database not found: nosuch".
        logger.error(String.join(" ", texts));
    }

    public void printError(Logger logger, Throwable e, String... texts) {
        logger.error(String.join(" ", texts), e);
    }
}
