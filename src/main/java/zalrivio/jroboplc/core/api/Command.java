package zalrivio.jroboplc.core.api;

/**
 * Console command: a line that starts with getName() runs execute with the rest of the line.
 */
public interface Command {

    public String getName();
    public String getUsage();
    public String getDescription();

    /**
     * Returns the answer printed to the console.
     */
    public String execute(Console console, String parameters);
}
