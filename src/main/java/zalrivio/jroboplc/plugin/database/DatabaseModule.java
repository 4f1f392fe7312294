/*
 * Reads url, user and password, connects in prepare, and on each execute either connects when
 * there is no connection or drops it when it is no longer valid. A lost connection therefore takes
 * two cycles to restore: the first posts DISCONNECTED and the second connects and posts CONNECTED.
 * Scripts loaded from resources go into one map under their names, and executeScript runs one of
 * them in a single transaction.
 */
package zalrivio.jroboplc.plugin.database;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.yaml.snakeyaml.Yaml;

import zalrivio.jroboplc.core.AbstractModule;
import zalrivio.jroboplc.core.api.Configuration;
import zalrivio.jroboplc.core.api.Database;
import zalrivio.jroboplc.core.api.Plugin;
import zalrivio.jroboplc.core.api.Signal;

/**
 * A JDBC connection with autocommit off. CONNECTED is posted when it connects, DISCONNECTED when
 * the connection is lost or the module closes down; a lost connection is made again on the next
 * cycle.
 */
public class DatabaseModule extends AbstractModule implements Database {

	private final Logger logger = LoggerFactory.getLogger(DatabaseModule.class);

	private String url;
	private String user;
	private String password;

	private Connection connection;
	/**
	 * Holds the scripts of every resource loaded so far; a later load replaces scripts with the
	 * same names.
	 */
	private final Map<String, List<String>> scripts = new HashMap<>();

	public DatabaseModule(Plugin plugin, String name) {
		super(plugin, name);
	}

	@Override
	protected boolean loadModule(Object conf) {
		Configuration cm = env.getConfiguration();
		url = cm.get(conf, "url", "");
		user = cm.get(conf, "user", "");
		password = cm.get(conf, "password", "");
		return true;
	}

	@Override
	protected boolean prepareModule() {
		// prepare succeeds even when the database is down; the next execute tries again.
		connect();
		return true;
	}

	@Override
	protected boolean executeModule() {
		try {
			if (connection == null) {
				connect();
			} else if (!connection.isValid(1)) {
				disconnect();
			}
		} catch (SQLException e) {
			// An error while checking counts as a lost connection.
			disconnect();
		}
		return true;
	}

	@Override
	protected boolean closedownModule() {
		disconnect();
		return true;
	}

	private void connect() {
		try {
			connection = DriverManager.getConnection(url, user, password);
			// With autocommit off, changes last only after commit, which executeScript and the
			// module's users make.
			connection.setAutoCommit(false);
		} catch (SQLException e) {
			env.printError(logger, e, name, "Not connected:", url);
			// Left null so isConnected is false and the next execute retries.
			connection = null;
			return;
		}
		postSignal(Signal.SignalType.CONNECTED);
	}

	private void disconnect() {
		// The guard makes DISCONNECTED post once per connection.
		if (connection == null)	return;
		try {
			connection.close();
		} catch (SQLException e) {
			env.printError(logger, e, name);
		}
		// Cleared even when close failed, so the next cycle connects afresh.
		connection = null;
		postSignal(Signal.SignalType.DISCONNECTED);
	}

	@Override
	public Connection getConnection() {
		return connection;
	}

	@Override
	public boolean isConnected() {
		return connection != null;
	}

	@Override
	public LocalDateTime getServerDatetime() {
		// This needs a live connection; SQL errors are rethrown as IllegalStateException.
		try (Statement st = connection.createStatement();
				ResultSet rs = st.executeQuery("select current_timestamp")) {
			rs.next();
			return rs.getTimestamp(1).toLocalDateTime();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public Map<String, List<String>> loadScriptFromResource(Class<?> cls, String resource) {
		try (InputStream in = cls.getResourceAsStream(resource)) {
			Map<String, List<String>> loaded = new Yaml().load(in);
			scripts.putAll(loaded);
			return loaded;
		} catch (Exception e) {
			env.printError(logger, e, name, "Script not loaded:", resource);
			return null;
		}
	}

	@Override
	public ScriptResult executeScript(String scriptName) {
		List<String> sqls = scripts.get(scriptName);
		// An unknown script or no connection returns a failure without touching the database.
		if (sqls == null || connection == null) {
			env.printError(logger, name, "Script not run:", scriptName);
			return new ScriptResult(false);
		}
		try (Statement st = connection.createStatement()) {
			for (String sql : sqls) {
				// The statements run in list order, and the first one that fails stops the rest.
				st.execute(sql);
			}
			// One commit for the whole list means all statements take effect together, or the
			// rollback below undoes them all.
			connection.commit();
			return new ScriptResult(true);
		} catch (SQLException e) {
			env.printError(logger, e, name, "Script failed:", scriptName);
			try {
				connection.rollback();
			} catch (SQLException e1) {
				env.printError(logger, e1, name);
			}
			return new ScriptResult(false);
		}
	}

	@Override
	public String getInfo() {
		return !enable ? "disabled" : isConnected() ? url : "not connected: " + url;
	}
}
