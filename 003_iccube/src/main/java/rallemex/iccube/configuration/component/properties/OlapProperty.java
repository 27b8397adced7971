package rallemex.iccube.configuration.component.properties;

/**
 * A validated property of the OLAP engine: its description and its value (configured or default).
 */
public final class OlapProperty<T> {

    private final OlapPropertyDescription<T> description;
    private final T value;

    public OlapProperty(OlapPropertyDescription<T> description, T value) {
        this.description = description;
        this.value = value;
    }

    public String getName() {
        return description.getName();
    }

    public OlapPropertyDescription<T> getDescription() {
        return description;
    }

    public T getValue() {
        return value;
    }
}
