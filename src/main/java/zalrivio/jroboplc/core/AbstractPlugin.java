package zalrivio.jroboplc.core;

import java.util.ArrayList;
import java.util.List;

import zalrivio.jroboplc.core.api.Module;
import zalrivio.jroboplc.core.api.Plugin;

/**
 * Base of the plugins; keeps the modules a plugin has created.
 */
public abstract class AbstractPlugin implements Plugin {

	protected List<Module> modules = new ArrayList<>();

	@Override
	public void initialize() {
	}
}
