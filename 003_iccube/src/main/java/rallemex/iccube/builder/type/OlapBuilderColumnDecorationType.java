package rallemex.iccube.builder.type;

/**
 * Decoration of a column type (a single value or an array of values).
 */
public enum OlapBuilderColumnDecorationType {
    NONE,
    ARRAY,
}
