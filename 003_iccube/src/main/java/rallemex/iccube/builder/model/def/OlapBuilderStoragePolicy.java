package rallemex.iccube.builder.model.def;

/**
 * Where the data of a loaded schema is kept.
 */
public enum OlapBuilderStoragePolicy {
    MEMORY,
    DISK,
}
