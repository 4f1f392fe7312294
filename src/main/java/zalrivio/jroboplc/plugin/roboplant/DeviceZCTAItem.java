/*
 * Holds one item's state, address and tags, with null-tolerant access to its output and control
 * tags: while a tag is unset, reads return 0 and writes are dropped. reset unbinds only output and
 * control; state, address, tagAddress and tagMode remain.
 */
package zalrivio.jroboplc.plugin.roboplant;

import zalrivio.jroboplc.core.api.Tag;

public class DeviceZCTAItem
{
	int state = 0;
	int address = -1;
	
	Tag tagAddress;
	Tag tagMode;
	
	private Tag tagOutput = null;
	private Tag tagControl = null;
	
	public void setOutput(Tag output)
	{
		this.tagOutput = output;
	}
	
	public void setControl(Tag control)
	{
		this.tagControl = control;
	}
	
	public int getOutputValue()
	{
		return tagOutput == null ? 0 : tagOutput.getInt();
	}
	
	public int getControlValue()
	{
		return tagControl == null ? 0 : tagControl.getInt();
	}
	
	public void setControlValue(int value)
	{
		if (tagControl != null)
			tagControl.setInt(value);
	}
	
	
	public void reset()
	{
		this.tagOutput = null;
		this.tagControl = null;
	}
}
