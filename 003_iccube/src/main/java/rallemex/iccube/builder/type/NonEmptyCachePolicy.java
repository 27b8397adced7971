package rallemex.iccube.builder.type;

/**
 * When the non empty tuples are cached.
 */
public enum NonEmptyCachePolicy {
    NONE,
    ON_REQUEST,
    ON_LOAD,
}
