package zalrivio.jroboplc.core;

import zalrivio.jroboplc.core.api.Command;

/**
 * Base of the console commands.
 */
public abstract class AbstractCommand implements Command {

	/**
	 * The line that the console's help shows for this command.
	 */
	@Override
	public String toString() {
		return getName() + " " + getUsage() + " - " + getDescription();
	}
}
