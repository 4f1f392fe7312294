package zalrivio.jroboplc.core.api;

/**
 * A signal posted by a module to its listeners.
 */
public class Signal {

    public enum SignalType {
        CONNECTED, DISCONNECTED, RELOADED
    }

    public interface Listener {
        public void onSignal(Module sender, Signal signal);
    }

    public final SignalType type;
    public final Object value;

    public Signal(SignalType type, Object value) {
        this.type = type;
        this.value = value;
    }
}
