/*
 * Declares the contract that a module exposes. Lifecycle calls the core makes (prepare, execute,
 * closedown, reload, check) come first. Then accessors for identity, owning plugin, tag table and
 * flags, state load and save through a State object, a suspended switch, command posting and
 * signal listeners.
 */
package zalrivio.jroboplc.core.api;

import java.util.function.Consumer;

import zalrivio.jroboplc.core.State;
import zalrivio.jroboplc.core.TagTable;

/**
 * Интерфейс, задающий API модулей.
 */
public interface Module {
    

    /*==========================[ INTERNALLY CALLED METHODS ]===========================*/

    public boolean prepare();

    public boolean execute();

    // Должен вернуть false, если нужно предотвратить закрытие модуля
    // Если не получится остановить воркеры должным образом - должен отключить их принудительно
    public boolean closedown();

    /**
     * Returns nothing: the Boolean outcome is handed to the given callback, so callers react to
     * the result there.
     */
    public void requestReload(Consumer<Boolean> cp);
    
    public String check();
    
    
    /*=================================[ INTERNAL API ]=================================*/
    
    public boolean isEnabled();
    public boolean isTaskable();
    public boolean canHaveExternalTags();
    
    public Plugin getPlugin();
    public String getName();
    public String getInfo();
    public TagTable getTagTable();

    public String getFlag(String flagName);
    /**
     * Compares this module's named flag against the same flag on another module.
     */
    public boolean isFlagCompatibleWith(String flagName, Module otherModule);

    public void loadState(State state);
    public void saveState(State state);

    public boolean isSuspended();
    public void setSuspended(boolean value);

    /**
     * Besides the raw argument string, a posted command carries the console that issued it and a
     * module scope.
     */
    public void postCommand(Command command, Console initiator, Module scope, String arguments);

    public void addSignalListener(Signal.Listener l);
    public void removeSignalListener(Signal.Listener l);
    public void postSignal(Signal.SignalType type);
    /**
     * Same as the single-argument overload, but attaches a value object to the signal.
     */
    public void postSignal(Signal.SignalType type, Object value);
    
    
}
