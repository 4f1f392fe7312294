/*
 * Runs the operhour plugin through Main against in-memory H2. The tests cover the "connected" tag
 * following the database module, the repository table, a missing database failing prepare,
 * emulation taking writes, reload reading new settings, and a failed commit leaving the tag false.
 */
package zalrivio.jroboplc.plugin.operhour;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import zalrivio.jroboplc.core.Main;
import zalrivio.jroboplc.core.api.Database;
import zalrivio.jroboplc.core.api.EnvironmentInst;
import zalrivio.jroboplc.core.api.Module;
import zalrivio.jroboplc.core.api.Tag;
import zalrivio.jroboplc.core.tags.TagRWInt;
import zalrivio.jroboplc.plugin.database.DatabaseModule;

class OperhourTest {

	@TempDir
	Path dir;

	/**
	 * prepared is the start() result the caller expects.
	 */
	private Main start(String modules, boolean prepared) throws Exception {
		writeConfig(modules);
		Main main = new Main(dir.resolve("jroboplc.yml").toString(), new BufferedReader(new StringReader("")));
		assertEquals(prepared, main.start());
		return main;
	}

	private void writeConfig(String modules) throws Exception {
		Files.writeString(dir.resolve("jroboplc.yml"), "modules:\n" + modules);
	}

	private static <T> T module(String name, Class<T> cls) {
		return EnvironmentInst.get().getModuleManager().getModule(name, cls);
	}

	private static Tag connected() {
		return module("oh", Module.class).getTagTable().get("connected");
	}

	/**
	 * Asks the JDBC metadata whether a table named TABLE_REPO exists on that module's connection.
	 */
	private static boolean hasRepoTable(String dbName) throws Exception {
		try (ResultSet rs = module(dbName, Database.class).getConnection().getMetaData()
				.getTables(null, null, OperhourModule.TABLE_REPO, null)) {
			return rs.next();
		}
	}

	@Test
	void connectsRunsScriptAndReconnects() throws Exception {
		Main main = start("  db: {plugin: database, url: 'jdbc:h2:mem:oh1'}\n"
				+ "  oh: {plugin: operhour, database: db}\n", true);
		main.cycle();
		assertTrue(connected().getBool());
		assertTrue(hasRepoTable("db"));

		// Closing the connection behind the module's back makes the next cycle's isValid fail: db
		// posts DISCONNECTED and the tag drops. The cycle after that reconnects, and the tag and
		// table are checked again.
		module("db", Database.class).getConnection().close();
		main.cycle();
		assertFalse(connected().getBool());
		main.cycle();
		assertTrue(connected().getBool());
		assertTrue(hasRepoTable("db"));
	}

	@Test
	void missingDatabaseFailsPrepare() throws Exception {
		PrintStream err = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The logged error is captured from System.err, which is restored in finally so later
		// output is unaffected.
		System.setErr(new PrintStream(out, true));
		try {
			start("  oh: {plugin: operhour, database: nosuch}\n", false);
		} finally {
			System.setErr(err);
		}
		// printError joins the module name and texts with spaces.
		assertTrue(out.toString().contains("oh Database not found: nosuch"), out.toString());
	}

	@Test
	void emulatedModuleAcceptsWrites() throws Exception {
		Main main = start("  oh: {plugin: operhour, emulate: true}\n", true);
		assertEquals("emulated", module("oh", Module.class).getInfo());
		((TagRWInt) connected()).setWriteValInt(1);
		main.cycle();
		assertTrue(connected().getBool());
	}

	@Test
	void reloadTakesNewSettings() throws Exception {
		String dbs = "  db1: {plugin: database, url: 'jdbc:h2:mem:oh2'}\n"
				+ "  db2: {plugin: database, url: 'jdbc:h2:mem:oh3'}\n";
		Main main = start(dbs + "  oh: {plugin: operhour, database: db1}\n", true);
		main.cycle();
		assertFalse(hasRepoTable("db2"));

		// Configuration reads the file on every getModules call, so the reload sees db2.
		writeConfig(dbs + "  oh: {plugin: operhour, database: db2}\n");
		boolean[] reloaded = new boolean[1];
		// requestReload runs synchronously, so reloaded[0] is set before the assert.
		module("oh", Module.class).requestReload(res -> reloaded[0] = res);
		assertTrue(reloaded[0]);
		main.cycle();
		assertTrue(connected().getBool());
		assertTrue(hasRepoTable("db2"));
	}

	@Test
	void pluginListsEachModuleOnce() throws Exception {
		start("", true);
		int[] count = new int[1];
		// The anonymous subclass's initializer reaches the protected modules field; a null conf
		// reads as empty settings.
		new OperhourPlugin() {
			{
				createModule("oh", null);
				count[0] = modules.size();
			}
		};
		assertEquals(1, count[0]);
	}

	@Test
	void failedCommitAfterInitLeavesTagFalse() throws Exception {
		Main main = start("  db: {plugin: database, url: 'jdbc:h2:mem:oh4'}\n"
				+ "  oh: {plugin: operhour, database: db}\n", true);
		// Only the first commit through getConnection, the one after the init script, fails.
		DatabaseModule db = new DatabaseModule(null, "db") {
			// This flag belongs to the module, not to each proxy, so only the first commit across
			// all returned connections throws.
			boolean failed;

			@Override
			public Connection getConnection() {
				Connection c = super.getConnection();
				return (Connection) Proxy.newProxyInstance(getClass().getClassLoader(),
						new Class<?>[] { Connection.class }, (p, m, args) -> {
							if (m.getName().equals("commit") && !failed) {
								failed = true;
								throw new SQLException("commit failed");
							}
							return m.invoke(c, args);
						});
			}
		};
		// load() reads the configured "db" settings, so this module gets the same url, and prepare
		// opens its own connection.
		assertTrue(db.load() && db.prepare());
		// Adding it under the same name replaces the configured db, so later lookups of "db" by
		// name return this module.
		EnvironmentInst.get().getModuleManager().addModule(db);
		module("oh", Module.class).requestReload(res -> {});
		main.cycle();
		assertFalse(connected().getBool());
	}
}
