package zalrivio.jroboplc.plugin.raduga;

/**
 * The periods that a context keeps; nothing here uses any member yet.
 */
public class Periods
{
	
}
