package zalrivio.jroboplc.core.api;

import java.sql.Connection;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

/**
 * A module that gives other modules a database connection and runs named SQL scripts.
 */
public interface Database {

    public class ScriptResult {
        public final boolean success;

        public ScriptResult(boolean success) {
            this.success = success;
        }
    }

    public Connection getConnection();
    public boolean isConnected();
    public LocalDateTime getServerDatetime();

    /**
     * Loads a YAML resource beside cls, script name to its list of SQL statements, and returns its
     * scripts, or null when it can't be read.
     */
    public Map<String, List<String>> loadScriptFromResource(Class<?> cls, String resource);

    /**
     * Runs the statements of a loaded script and commits; on error rolls back.
     */
    public ScriptResult executeScript(String scriptName);
}
