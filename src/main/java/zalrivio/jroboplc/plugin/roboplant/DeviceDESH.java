/*
 * Decodes an integer input into one-hot boolean outputs: output i is true only while the input
 * equals i.
 */
package zalrivio.jroboplc.plugin.roboplant;

import java.util.ArrayList;
import java.util.List;

import zalrivio.jroboplc.core.api.Tag;

public class DeviceDESH extends Device
{
	Input inpInput;
	List<Tag> tagOutput = new ArrayList<>();
	
	@Override
	public void prepareTags(RefBool res)
	{
		inpInput = getInput("Input", res);
		tagOutput.clear();
		// Only outputs named with the Output prefix are kept, in the list's order, and that order
		// defines each output's index.
		for (Output out : outputs)
			if (out.name.startsWith("Output"))
				tagOutput.add(out.tag);
	}
	
	@Override
	public boolean execute()
	{
		int inp = inpInput.getInt();
		for (int i = 0; i < tagOutput.size(); i++)
			if (tagOutput.get(i).getBool() ^ (inp == i))
				tagOutput.get(i).setBool(inp == i);
		return true;
	}
}
