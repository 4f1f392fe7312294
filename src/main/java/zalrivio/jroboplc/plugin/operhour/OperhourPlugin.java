/*
 * Registers the operating-hours plugin with the core and creates its modules. createModule builds
 * an OperhourModule and loads it with the given configuration. A module that fails to load is
 * dropped and null is returned, so only loaded modules join the plugin's module list.
 */
package zalrivio.jroboplc.plugin.operhour;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import zalrivio.jroboplc.core.AbstractPlugin;
import zalrivio.jroboplc.core.api.Module;

public class OperhourPlugin extends AbstractPlugin {

	private static final String PLUGIN_NAME = "operhour";
	private final Logger logger = LoggerFactory.getLogger(OperhourPlugin.class);

	@Override
	public void initialize() {
	  super.initialize();
	}


	@Override
    public String getPluginName() {
    	return PLUGIN_NAME;
    }


    @Override
    public String getPluginDescription() {
    	return "operating hours";
    }


	@Override
	public Module createModule(String name, Object conf) {
		Module m = createOperhourModule(name,conf);
		if (m != null)	modules.add(m);
		return m;
	}


	private Module createOperhourModule(String name,Object conf) {
		OperhourModule m = new OperhourModule(this, name);
		return m.load(conf) ? m : null;
	}
}
