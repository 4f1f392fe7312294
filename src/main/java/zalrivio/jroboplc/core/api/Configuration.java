/*
 * Reads the YAML file and returns its "modules" map. The get helpers read a key from one module's
 * settings and return a default when it is absent; any value that isn't a map, null included,
 * reads as an empty map.
 */
package zalrivio.jroboplc.core.api;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/**
 * The YAML configuration file: a "modules" map, module name to its settings.
 */
public class Configuration {

    private final String fileName;

    public Configuration(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Reads the file afresh on every call.
     */
    public Map<String, Object> getModules() throws IOException {
        try (Reader in = new FileReader(fileName)) {
            // A missing or empty "modules" entry gives an empty map, so "modules:\n" alone makes
            // start create no module.
            return toMap(toMap(new Yaml().load(in)).get("modules"));
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T get(Object conf, String key, T def) {
        Object value = get(conf, key);
        // The default is used only when the key is absent or null; any other value is cast
        // unchecked to the caller's type.
        return value == null ? def : (T) value;
    }

    public Object get(Object conf, String key) {
        return toMap(conf).get(key);
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> toMap(Object conf) {
        // A map is returned as the same object, not as a copy.
        return conf instanceof Map ? (Map<String, Object>) conf : new LinkedHashMap<>();
    }
}
