package rallemex.iccube.configuration.component.plugins.function;

/**
 * A table aggregator a plugin registers: its name and its class.
 */
public class OlapConfJavaTableAgrregatorPlugin {

    private final String name;
    private final Class<?> aggregatorClass;

    public OlapConfJavaTableAgrregatorPlugin(String name, Class<?> aggregatorClass) {
        this.name = name;
        this.aggregatorClass = aggregatorClass;
    }

    public String getName() {
        return name;
    }

    public Class<?> getAggregatorClass() {
        return aggregatorClass;
    }

    /**
     * As listed in the plugin page: "name (class)".
     */
    public String getUxInfo() {
        return name + " (" + aggregatorClass.getName() + ")";
    }
}
