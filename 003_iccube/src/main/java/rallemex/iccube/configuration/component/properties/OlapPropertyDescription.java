package rallemex.iccube.configuration.component.properties;

import java.util.function.Function;

/**
 * A property of the OLAP engine: its name, what it is about, how its text is read and its default
 * value.
 */
public final class OlapPropertyDescription<T> {

    private final String name;
    private final String description;
    private final Function<String, T> parser;
    private final T defaultValue;

    OlapPropertyDescription(String name, String description, Function<String, T> parser, T defaultValue) {
        this.name = name;
        this.description = description;
        this.parser = parser;
        this.defaultValue = defaultValue;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public T getDefaultValue() {
        return defaultValue;
    }

    /**
     * Throws a runtime exception when the text is not of the property's type.
     */
    public T parse(String value) {
        return parser.apply(value.trim());
    }

    @Override
    public String toString() {
        return name;
    }
}
