/*
 * Checks that a failing script leaves no rows behind. The test creates table T on the module's own
 * connection, loads the "fails.yml" resource, runs "fails", expects failure, and then counts the
 * rows of T.
 */
package zalrivio.jroboplc.plugin.database;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import zalrivio.jroboplc.core.Main;
import zalrivio.jroboplc.core.api.Database;
import zalrivio.jroboplc.core.api.EnvironmentInst;

class DatabaseModuleTest {

	@Test
	void failedScriptRollsBack(@TempDir Path dir) throws Exception {
		Path cfg = dir.resolve("jroboplc.yml");
		Files.writeString(cfg, "modules:\n  db: {plugin: database, url: 'jdbc:h2:mem:db1'}\n");
		assertTrue(new Main(cfg.toString(), new BufferedReader(new StringReader(""))).start());
		Database db = EnvironmentInst.get().getModuleManager().getModule("db", Database.class);
		try (Statement st = db.getConnection().createStatement()) {
			st.execute("create table T (X int)");

			assertNotNull(db.loadScriptFromResource(DatabaseModuleTest.class, "fails.yml"));
			assertFalse(db.executeScript("fails").success);
			// The same statement and connection would see uncommitted rows, so a count of 0 shows
			// the rollback happened.
			try (ResultSet rs = st.executeQuery("select count(*) from T")) {
				rs.next();
				assertEquals(0, rs.getInt(1));
			}
		}
	}
}
