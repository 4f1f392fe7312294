package zalrivio.jroboplc.plugin.raduga;

/**
 * A line's task, with the records of its execution that the data services save.
 */
public class Task
{
	public static class Exec
	{
	}
	
	public static class ExecDsp
	{
	}
}
