package zalrivio.jroboplc.core.api;

/**
 * Интерфейс плагина: создаёт модули по их настройкам.
 */
public interface Plugin {

    public void initialize();

    public String getPluginName();
    public String getPluginDescription();

    /**
     * Returns null when the module can't be created from conf.
     */
    public Module createModule(String name, Object conf);
}
