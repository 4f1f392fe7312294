/*
 * Handles the "remove" console command: the trimmed parameter names a module, which is looked up
 * in the shared environment's module manager, asked to close down, and removed only if that
 * succeeds; each outcome returns a text message.
 */
package zalrivio.jroboplc.core;

import zalrivio.jroboplc.core.api.Console;
import zalrivio.jroboplc.core.api.EnvironmentInst;
import zalrivio.jroboplc.core.api.Module;
import zalrivio.jroboplc.core.api.ModuleManager;

public class CmdRemove extends AbstractCommand {

	@Override
	public String getName() {
		return "remove";
	}

	@Override
	public String getUsage() {
		return "mod";
	}

	@Override
	public String getDescription() {
		return "unloads existing module";
	}

	@Override
	public String execute(Console console, String parameters) {
		String mod = parameters.trim();
		// Blank or whitespace-only input is rejected before any lookup happens.
		if (mod.isEmpty())	return "Module name expected";

		ModuleManager mm = EnvironmentInst.get().getModuleManager();
		Module m = mm.getModule(mod, Module.class);
		if (m == null)	return "Module not found: " + mod;
		// A module that returns false from closedown refuses to close and stays loaded.
		if (!m.closedown())	return "Module not closed down: " + mod;

		mm.removeModule(mod);
		return "Module removed: " + mod;
	}

}
