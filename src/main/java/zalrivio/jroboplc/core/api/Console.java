package zalrivio.jroboplc.core.api;

/**
 * The typed console that commands are run from.
 */
public interface Console {

    public void print(String text);
}
