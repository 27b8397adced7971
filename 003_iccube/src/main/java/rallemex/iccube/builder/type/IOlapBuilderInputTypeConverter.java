package rallemex.iccube.builder.type;

import org.jetbrains.annotations.Nullable;

/**
 * Converts the values read from a data source into the Java type of an input type.
 */
public interface IOlapBuilderInputTypeConverter {

    /**
     * The Java class of the converted values.
     */
    Class<?> getType();

    /**
     * The value converted to the Java type; null stays null. Strings are parsed, numbers and dates are
     * converted. The column name is used in the error message.
     */
    @Nullable
    Object toJavaNativeValue(String columnName, @Nullable Object value);
}
