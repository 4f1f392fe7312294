/*
 * Set/reset latch on an integer output: a Reset above 0 writes 0, otherwise a Set above 0 writes
 * 1, otherwise the output keeps its value.
 */
package zalrivio.jroboplc.plugin.roboplant;

import zalrivio.jroboplc.core.api.Tag;

public class DeviceTRIGW extends Device
{
	Input inpSet;
	Input inpReset;
	Tag tagOutput;
	
	@Override
	public void prepareTags(RefBool res)
	{
		inpSet = getInput("Set", res);
		inpReset = getInput("Reset", res);
		
		tagOutput = getOutputTag("Output", res);
	}
	
	@Override
	public boolean execute()
	{
		// Reset is checked first, so with both inputs at 1 the output becomes 0.
		if (inpReset.getInt() > 0)
			tagOutput.setInt(0);
		else if (inpSet.getInt() > 0)
			tagOutput.setInt(1);
		
		return true;
	}
}
