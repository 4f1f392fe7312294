/*
 * Declares the TaskRepo class, which has no fields or methods.
 */
package zalrivio.jroboplc.plugin.raduga;

public class TaskRepo
{
	
}
