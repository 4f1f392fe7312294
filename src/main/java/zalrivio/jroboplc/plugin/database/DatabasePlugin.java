/*
 * Makes the modules of the "database" plugin: each one loads its settings, and only a module that
 * loads is kept in modules and returned.
 */
package zalrivio.jroboplc.plugin.database;

import zalrivio.jroboplc.core.AbstractPlugin;
import zalrivio.jroboplc.core.api.Module;

public class DatabasePlugin extends AbstractPlugin {

	private static final String PLUGIN_NAME = "database";

	@Override
	public String getPluginName() {
		return PLUGIN_NAME;
	}

	@Override
	public String getPluginDescription() {
		return "JDBC database connection";
	}

	@Override
	public Module createModule(String name, Object conf) {
		DatabaseModule m = new DatabaseModule(this, name);
		if (!m.load(conf))	return null;
		modules.add(m);
		return m;
	}
}
