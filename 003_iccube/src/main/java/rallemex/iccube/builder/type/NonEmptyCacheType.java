package rallemex.iccube.builder.type;

/**
 * Type of the cache of the non empty tuples.
 */
public enum NonEmptyCacheType {
    NONE,
    SIMPLE,
    FULL,
}
