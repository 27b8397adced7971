package rallemex.iccube.builder.type;

/**
 * Where the cache of the non empty tuples is kept.
 */
public enum NonEmptyCachePersistency {
    MEMORY,
    DISK,
}
