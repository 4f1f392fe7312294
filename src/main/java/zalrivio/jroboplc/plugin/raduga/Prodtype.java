/*
 * Integer codes for the three product types, numbered 0 to 2.
 */
package zalrivio.jroboplc.plugin.raduga;

public class Prodtype
{
	public static final int PRIMARY = 0;
	public static final int MICRO = 1;
	public static final int LIQUID = 2;
}
