package zalrivio.jroboplc.plugin.raduga;

/**
 * A production line, found by its name.
 */
public class Line
{
	String name;
	
	public String getName()
	{
		return name;
	}
}
