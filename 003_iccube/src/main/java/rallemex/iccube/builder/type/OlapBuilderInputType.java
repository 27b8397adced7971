package rallemex.iccube.builder.type;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Locale;

import org.jetbrains.annotations.Nullable;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

/**
 * The type of the values of a column, as read by a schema.
 */
public enum OlapBuilderInputType {

    DB_TYPE_UNSUPPORTED(Object.class),
    DB_TYPE_UNKNOWN(Object.class),
    DATE(LocalDate.class),
    DATETIME(LocalDateTime.class),
    BOOLEAN(Boolean.class),
    DOUBLE(Double.class),
    FLOAT(Float.class),
    SHORT(Short.class),
    INTEGER(Integer.class),
    LONG(Long.class),
    STRING(String.class),
    UPPERCASE_STRING(String.class),
    JAVA_OBJECT(Object.class);

    private final Class<?> javaType;

    private final IOlapBuilderInputTypeConverter converter;

    OlapBuilderInputType(Class<?> javaType) {
        this.javaType = javaType;
        this.converter = new IOlapBuilderInputTypeConverter() {
            @Override
            public Class<?> getType() {
                return OlapBuilderInputType.this.javaType;
            }

            @Override
            public @Nullable Object toJavaNativeValue(String columnName, @Nullable Object value) {
                try {
                    return convert(value);
                } catch (RuntimeException ex) {
                    throw new IllegalArgumentException("column [" + columnName + "] : cannot convert [" + value + "] to " + name(), ex);
                }
            }
        };
    }

    public String getName() {
        return name();
    }

    public boolean isNumber() {
        return Number.class.isAssignableFrom(javaType);
    }

    public IOlapBuilderInputTypeConverter getTypeConverter() {
        return converter;
    }

    @Nullable
    private Object convert(@Nullable Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof String s) {
            s = s.trim();
            if (s.isEmpty() && this != STRING && this != UPPERCASE_STRING) {
                return null;
            }
            return switch (this) {
                case DATE -> LocalDate.parse(s.length() > 10 ? s.substring(0, 10) : s);
                case DATETIME -> LocalDateTime.parse(s.replace(' ', 'T'));
                case BOOLEAN -> Boolean.valueOf(s);
                case DOUBLE -> Double.valueOf(s);
                case FLOAT -> Float.valueOf(s);
                case SHORT -> Short.valueOf(s);
                case INTEGER -> Integer.valueOf(s);
                case LONG -> Long.valueOf(s);
                case STRING -> value;
                case UPPERCASE_STRING -> ((String) value).toUpperCase(Locale.ROOT);
                default -> value;
            };
        }
        if (value instanceof Number n) {
            return switch (this) {
                case DOUBLE -> n.doubleValue();
                case FLOAT -> n.floatValue();
                case SHORT -> n.shortValue();
                case INTEGER -> n.intValue();
                case LONG -> n.longValue();
                case BOOLEAN -> n.intValue() != 0;
                case STRING -> n instanceof BigDecimal bd ? bd.toPlainString() : n.toString();
                case UPPERCASE_STRING -> n.toString();
                default -> value;
            };
        }
        if (value instanceof Date d) {
            return switch (this) {
                case DATE -> LocalDate.fromDateFields(d);
                case DATETIME -> d instanceof Timestamp ts ? LocalDateTime.fromDateFields(new Date(ts.getTime())) : LocalDateTime.fromDateFields(d);
                case STRING, UPPERCASE_STRING -> d.toString();
                default -> value;
            };
        }
        if (this == STRING) {
            return value.toString();
        }
        return value;
    }
}
