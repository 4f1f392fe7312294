/*
 * Binds the Output tag and every Input-prefixed input for subclasses, and after a successful bind
 * calls resetState, an empty hook that subclasses may override.
 */
package zalrivio.jroboplc.plugin.roboplant;

import java.util.ArrayList;
import java.util.List;

import zalrivio.jroboplc.core.api.Tag;

public class DeviceSimpleLogic extends Device
{
	Tag tagOutput;
	List<Input> inpInput = new ArrayList<>();
	
	@Override
	public void prepareTags(RefBool res)
	{
		tagOutput = getOutputTag("Output", res);
		inpInput.clear();
		for (Input inp : inputs)
			if (inp.name.startsWith("Input"))
				inpInput.add(inp);
		
		// State is reset only when res.value is still true after the tag lookups above.
		if (res.value)
			resetState();
	}
	
	protected void resetState()
	{}
}
