/*
 * Plain mutable holder for one tag's name, data, quality flag, type character, time and value.
 */
package zalrivio.jroboplc.plugin.redisexp;

public class TagInfo
{
	public String name;
	public String data;
	public boolean good;
	public char type;
	public long time;
	public String value;
}
