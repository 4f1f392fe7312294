/*
 * Base of every module: it holds the enable flag, the suspension flag, a tag table and the signal
 * listeners, and it routes the life-cycle calls to the subclass hooks. load reads "enable" and
 * then calls loadModule. prepare and execute return true without calling their hooks when the
 * module is disabled, and execute also does so while the module is suspended. closedown always
 * runs its hook. reload runs closedown, then reads the file afresh, then prepares. The environment
 * is taken from EnvironmentInst in the constructor, so it must be set before any module is built.
 */
package zalrivio.jroboplc.core;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import zalrivio.jroboplc.core.api.Command;
import zalrivio.jroboplc.core.api.Console;
import zalrivio.jroboplc.core.api.Environment;
import zalrivio.jroboplc.core.api.EnvironmentInst;
import zalrivio.jroboplc.core.api.Module;
import zalrivio.jroboplc.core.api.Plugin;
import zalrivio.jroboplc.core.api.Signal;

/**
 * Base of the modules: the settings every module has, and the calls that lead to the
 * loadModule, prepareModule, executeModule and closedownModule of each.
 */
public abstract class AbstractModule implements Module {

	private final Logger logger = LoggerFactory.getLogger(AbstractModule.class);

	protected Environment env;
	protected Plugin plugin;
	protected String name;
	/**
	 * Each module has its own table; copySettingsFrom leaves it as it is.
	 */
	protected TagTable tagtable = new TagTable();
	protected boolean enable = true;

	/**
	 * Changed only through setSuspended; while true, execute reports success without running
	 * executeModule.
	 */
	private boolean suspended;
	private final List<Signal.Listener> listeners = new ArrayList<>();

	public AbstractModule(Plugin plugin, String name) {
		this.env = EnvironmentInst.get();
		this.plugin = plugin;
		this.name = name;
	}

	/**
	 * The hooks return success; conf may be null or a non-map, and Configuration then reads it as
	 * an empty map.
	 */
	protected abstract boolean loadModule(Object conf);
	protected abstract boolean prepareModule();
	protected abstract boolean executeModule();
	protected abstract boolean closedownModule();

	public boolean load(Object conf) {
		// When the key is absent the default is true, so a module is enabled unless its settings
		// say "enable: false".
		enable = env.getConfiguration().get(conf, "enable", true);
		return loadModule(conf);
	}

	/**
	 * Loads this module's settings read afresh from the configuration file.
	 */
	public boolean load() {
		try {
			// A name no longer in the file gives null settings, so every setting falls back to its
			// default.
			return load(env.getConfiguration().getModules().get(name));
		} catch (IOException e) {
			env.printError(logger, e, name, "Configuration not read");
			// Returning false makes reload skip prepare.
			return false;
		}
	}

	@Override
	public boolean prepare() {
		// A disabled module counts as prepared, so Main.start doesn't report it as a failure.
		return !enable || prepareModule();
	}

	@Override
	public boolean execute() {
		// Short-circuit order: disabled, then suspended, and only then the hook.
		return !enable || suspended || executeModule();
	}

	@Override
	public boolean closedown() {
		return closedownModule();
	}

	/**
	 * Closes the module down and starts it again with its settings read afresh.
	 */
	protected boolean reload() {
		// The closedown result is ignored; prepare runs only when load succeeded.
		closedown();
		return load() && prepare();
	}

	@Override
	public void requestReload(Consumer<Boolean> cp) {
		boolean res = reload();
		// The callback gets the result before the listeners get RELOADED, which carries the same
		// Boolean as its value.
		cp.accept(res);
		postSignal(Signal.SignalType.RELOADED, res);
	}

	/**
	 * Takes the base settings; the tag table stays.
	 */
	protected void copySettingsFrom(AbstractModule other) {
		enable = other.enable;
	}

	protected void addAsSignalListerToAllOthers() {
		// Covers only the modules the manager holds at the moment of the call; the cast throws
		// ClassCastException unless the subclass implements Signal.Listener.
		for (Module m : env.getModuleManager().getModules()) {
			if (m != this)	m.addSignalListener((Signal.Listener) this);
		}
	}

	protected void removeAsSignalListerFromAllOthers() {
		for (Module m : env.getModuleManager().getModules()) {
			if (m != this)	m.removeSignalListener((Signal.Listener) this);
		}
	}

	@Override
	public String check() {
		return "";
	}

	@Override
	public boolean isEnabled() {
		return enable;
	}

	@Override
	public boolean isTaskable() {
		return false;
	}

	@Override
	public boolean canHaveExternalTags() {
		return false;
	}

	@Override
	public Plugin getPlugin() {
		return plugin;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getInfo() {
		return enable ? "" : "disabled";
	}

	@Override
	public TagTable getTagTable() {
		return tagtable;
	}

	@Override
	public String getFlag(String flagName) {
		return null;
	}

	@Override
	public boolean isFlagCompatibleWith(String flagName, Module otherModule) {
		// Both null counts as compatible, so two modules that keep the base getFlag match on every
		// flag.
		return Objects.equals(getFlag(flagName), otherModule.getFlag(flagName));
	}

	@Override
	public void loadState(State state) {
	}

	@Override
	public void saveState(State state) {
	}

	@Override
	public boolean isSuspended() {
		return suspended;
	}

	@Override
	public void setSuspended(boolean value) {
		suspended = value;
	}

	@Override
	public void postCommand(Command command, Console initiator, Module scope, String arguments) {
		// The command runs at once on the calling thread, and its answer goes to the initiator.
		initiator.print(command.execute(initiator, arguments));
	}

	@Override
	public void addSignalListener(Signal.Listener l) {
		// A listener added twice gets each signal twice; remove drops one occurrence.
		listeners.add(l);
	}

	@Override
	public void removeSignalListener(Signal.Listener l) {
		listeners.remove(l);
	}

	@Override
	public void postSignal(Signal.SignalType type) {
		postSignal(type, null);
	}

	@Override
	public void postSignal(Signal.SignalType type, Object value) {
		Signal signal = new Signal(type, value);
		// Iterating over a copy lets a listener add or remove listeners inside onSignal without a
		// ConcurrentModificationException.
		for (Signal.Listener l : new ArrayList<>(listeners)) {
			l.onSignal(this, signal);
		}
	}
}
