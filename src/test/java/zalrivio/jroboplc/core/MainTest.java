/*
 * Tests Main end to end. Each test writes a config file to a temp directory, feeds typed lines
 * through a StringReader, and finds modules through EnvironmentInst, which every new Main
 * replaces. Each test uses its own in-memory H2 name, so tests don't share a database.
 */
package zalrivio.jroboplc.core;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import zalrivio.jroboplc.core.api.Database;
import zalrivio.jroboplc.core.api.EnvironmentInst;
import zalrivio.jroboplc.core.api.Module;
import zalrivio.jroboplc.core.api.ModuleManager;

class MainTest {

	@TempDir
	Path dir;

	private Main main(String modules, String typed) throws Exception {
		Path cfg = dir.resolve("jroboplc.yml");
		// Each module line is indented two spaces under "modules:" as a YAML flow map.
		Files.writeString(cfg, "modules:\n" + modules);
		return new Main(cfg.toString(), new BufferedReader(new StringReader(typed)));
	}

	private Module module(String name) {
		// Returns null when no module has that name.
		return EnvironmentInst.get().getModuleManager().getModule(name, Module.class);
	}

	@Test
	void startsModulesInFileOrderAndCyclesThem() throws Exception {
		Main main = main("  db: {plugin: database, url: 'jdbc:h2:mem:main1'}\n"
				+ "  oh: {plugin: operhour, database: db}\n", "");
		assertTrue(main.start());
		ModuleManager mm = EnvironmentInst.get().getModuleManager();
		// The manager keeps file order.
		assertEquals(List.of("db", "oh"), mm.getModules().stream().map(Module::getName).toList());

		main.cycle();
		// One cycle connects the database and sets the operhour module's "connected" tag.
		assertTrue(module("oh").getTagTable().get("connected").getBool());
	}

	@Test
	void moduleOfUnknownPluginIsNotCreated() throws Exception {
		Main main = main("  x: {plugin: nosuch}\n", "");
		assertFalse(main.start());
		// A failed plugin lookup adds no module at all.
		assertNull(module("x"));
	}

	@Test
	void removeClosesDownAndUnloadsModule() throws Exception {
		Main main = main("  db: {plugin: database, url: 'jdbc:h2:mem:main2'}\n"
				+ "  oh: {plugin: operhour, database: db}\n", "remove db\n");
		assertTrue(main.start());
		Module db = module("db");
		main.cycle();

		assertNull(module("db"));
		assertFalse(((Database) db).isConnected());
		assertFalse(module("oh").getTagTable().get("connected").getBool());
		// The command returns its answer, so command() can be checked without any console output.
		assertEquals("Module not found: db", main.command("remove db"));
		assertEquals("Module name expected", main.command("remove "));
		// An unknown word yields the help line of each command.
		assertEquals("remove mod - unloads existing module", main.command("nonsense"));
	}
}
