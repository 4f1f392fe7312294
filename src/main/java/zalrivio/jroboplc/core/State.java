package zalrivio.jroboplc.core;

/**
 * Saved state that modules write in saveState and read back in loadState.
 */
public class State {
}
