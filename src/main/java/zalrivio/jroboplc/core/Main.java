/*
 * Runs the program. The constructor builds the environment from the configuration file and
 * publishes it. start finds plugins with ServiceLoader, creates one module for each "modules"
 * entry in file order, then prepares them all. main then calls cycle every CYCLE_MS: each cycle
 * first runs the console lines typed so far, then executes the modules in manager order. A
 * shutdown hook stops the loop and waits for the cycling thread to finish before closing the
 * modules down, so closedown never overlaps a cycle.
 */
package zalrivio.jroboplc.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import zalrivio.jroboplc.core.api.Configuration;
import zalrivio.jroboplc.core.api.Console;
import zalrivio.jroboplc.core.api.Environment;
import zalrivio.jroboplc.core.api.EnvironmentInst;
import zalrivio.jroboplc.core.api.Module;
import zalrivio.jroboplc.core.api.ModuleManager;
import zalrivio.jroboplc.core.api.Plugin;

/**
 * The start: loads the configuration file, creates and prepares its modules, then cycles them
 * and runs the commands typed on the console.
 */
public class Main implements Console {

	/**
	 * This is the pause after each cycle, so the real period is 100 ms plus the time the cycle
	 * takes.
	 */
	private static final int CYCLE_MS = 100;

	private final Logger logger = LoggerFactory.getLogger(Main.class);

	private final List<AbstractCommand> commands = List.of(new CmdRemove());
	private final Environment env;
	private final BufferedReader input;
	/**
	 * Volatile because the shutdown hook thread writes it while the main thread reads it.
	 */
	private volatile boolean running = true;

	public Main(String configFile, BufferedReader input) {
		this.env = new Environment(new Configuration(configFile));
		this.input = input;
		// This must come before any module is created, since AbstractModule's constructor reads
		// it.
		EnvironmentInst.set(env);
	}

	/**
	 * Creates the modules in file order, prepares and prints them. Returns false when the file
	 * can't be read or a module isn't created or prepared.
	 */
	public boolean start() {
		Map<String, Plugin> plugins = new HashMap<>();
		for (Plugin p : ServiceLoader.load(Plugin.class)) {
			p.initialize();
			// If two plugins report the same name, the one loaded later replaces the earlier.
			plugins.put(p.getPluginName(), p);
		}

		Map<String, Object> confs;
		try {
			confs = env.getConfiguration().getModules();
		} catch (IOException e) {
			env.printError(logger, e, "Configuration not read");
			return false;
		}

		boolean res = true;
		ModuleManager mm = env.getModuleManager();
		for (Map.Entry<String, Object> entry : confs.entrySet()) {
			String pluginName = env.getConfiguration().get(entry.getValue(), "plugin", "");
			Plugin plugin = plugins.get(pluginName);
			// A missing or unknown plugin name leaves m null; the entry is reported and start
			// returns false, but the other entries are still created.
			Module m = plugin == null ? null : plugin.createModule(entry.getKey(), entry.getValue());
			if (m == null) {
				env.printError(logger, entry.getKey(), "Module not created, plugin:", pluginName);
				res = false;
			} else {
				mm.addModule(m);
			}
		}

		// Prepare follows file order, so in the tests db is prepared before oh. A failure doesn't
		// stop the rest, and each module is still printed.
		for (Module m : mm.getModules()) {
			if (!m.prepare()) {
				env.printError(logger, m.getName(), "Module not prepared");
				res = false;
			}
			print(m.getName() + " [" + m.getPlugin().getPluginName() + "] " + m.getInfo());
		}
		return res;
	}

	/**
	 * Runs the lines typed since the last cycle, then executes every module in order.
	 */
	public void cycle() throws IOException {
		String line;
		// ready() keeps readLine from blocking the cycle when nothing is typed; end of stream also
		// ends the loop.
		while (input.ready() && (line = input.readLine()) != null) {
			print(command(line));
		}
		for (Module m : env.getModuleManager().getModules()) {
			m.execute();
		}
	}

	/**
	 * Runs one console line; an unknown command gets the list of commands.
	 */
	public String command(String line) {
		// The limit 2 keeps the arguments whole: "remove db x" gives ["remove", "db x"].
		String[] words = line.trim().split("\\s+", 2);
		for (AbstractCommand cmd : commands) {
			if (cmd.getName().equals(words[0])) {
				return cmd.execute(this, words.length > 1 ? words[1] : "");
			}
		}
		// Prints one help line per command, e.g. "remove mod - unloads existing module".
		return commands.stream().map(AbstractCommand::toString).collect(Collectors.joining("\n"));
	}

	public void closedown() {
		for (Module m : env.getModuleManager().getModules()) {
			m.closedown();
		}
	}

	@Override
	public void print(String text) {
		System.out.println(text);
	}

	public static void main(String[] args) throws Exception {
		Main main = new Main(args.length > 0 ? args[0] : "jroboplc.yml",
				new BufferedReader(new InputStreamReader(System.in)));
		main.start();

		Thread cycler = Thread.currentThread();
		// Ctrl-C or a normal exit clears running; the loop ends after its current cycle and sleep,
		// join returns, and then the modules close.
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			main.running = false;
			try {
				cycler.join();
			} catch (InterruptedException e) {
				// The interrupt status is restored, and closedown still runs afterwards.
				Thread.currentThread().interrupt();
			}
			main.closedown();
		}));

		while (main.running) {
			main.cycle();
			Thread.sleep(CYCLE_MS);
		}
	}
}
