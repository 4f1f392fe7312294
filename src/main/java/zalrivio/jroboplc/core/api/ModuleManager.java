package zalrivio.jroboplc.core.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The loaded modules by name, in the order they were added.
 */
public class ModuleManager {

    private final Map<String, Module> modules = new LinkedHashMap<>();

    /**
     * Returns null when no module has that name or it isn't of type cls.
     */
    public <T> T getModule(String name, Class<T> cls) {
        Module m = modules.get(name);
        return cls.isInstance(m) ? cls.cast(m) : null;
    }

    public List<Module> getModules() {
        return new ArrayList<>(modules.values());
    }

    public void addModule(Module module) {
        modules.put(module.getName(), module);
    }

    public void removeModule(String name) {
        modules.remove(name);
    }
}
