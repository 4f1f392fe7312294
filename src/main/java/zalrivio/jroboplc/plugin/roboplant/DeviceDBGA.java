/*
 * Copies 64 inputs one-to-one onto 64 outputs on each execute. prepareTags must run first, binding
 * inp_00 to inp_63 and out_00 to out_63 by name.
 */
package zalrivio.jroboplc.plugin.roboplant;

import zalrivio.jroboplc.core.api.Tag;

public class DeviceDBGA extends Device
{
	protected static final int SIZE = 64;
	
	Input inps[] = new Input[SIZE];
	Tag tags[] = new Tag[SIZE];
	
	@Override
	public void prepareTags(RefBool res)
	{
		for (int i = 0; i < SIZE; i++)
		{
			// %02d pads the index to two digits, so i = 5 gives inp_05.
			inps[i] = getInput(String.format("inp_%02d", i), res);
		}
		for (int i = 0; i < SIZE; i++)
		{
			tags[i] = getOutputTag(String.format("out_%02d", i), res);
		}
	}
	
	@Override
	public boolean execute()
	{
		for (int i = 0; i < SIZE; i++)
		{
			inps[i].tag.copyValueTo(tags[i]);
		}
		
		return true;
	}
}
