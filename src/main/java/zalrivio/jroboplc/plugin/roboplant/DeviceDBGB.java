/*
 * Same 64-channel input-to-output copy as DeviceDBGA, inherited unchanged.
 */
package zalrivio.jroboplc.plugin.roboplant;

public class DeviceDBGB extends DeviceDBGA
{
	
}
