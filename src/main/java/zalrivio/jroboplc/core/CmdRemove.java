package zalrivio.jroboplc.core;

import zalrivio.jroboplc.core.api.Console;

/**
 * Console command "remove"; its usage names one argument, mod, the module to unload.
 */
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
		return "Unsupported command";
	}

}
