/*
 * Registers the sounding plugin and builds one SoundingModule per configured module name.
 */
package zalrivio.jroboplc.plugin.sounding;

import zalrivio.jroboplc.core.AbstractPlugin;
import zalrivio.jroboplc.core.api.Module;

@Deprecated
public class SoundingPlugin extends AbstractPlugin
{
	private static final String PLUGIN_NAME = "sounding";
	
	@Override
	public void initialize()
	{
		super.initialize();
	}
	
	@Override
	public String getPluginName()
	{
		return PLUGIN_NAME;
	}

	@Override
	public String getPluginDescription()
	{
		return "Play *.wav files due to tag values";
	}

	@Override
	public Module createModule(String name, Object conf)
	{
		SoundingModule m = new SoundingModule(this, name);
		// The module is added before load runs, so it stays in modules even when load fails and
		// null is returned.
		modules.add(m);
		return m.load(conf) ? m : null;
	}
}
