package rallemex.iccube.builder;

/**
 * What a builder context loads or unloads.
 */
public enum OlapBuilderContextMode {
    FULL_LOAD,
    LOAD_MEASURE_GROUPS,
    LOAD_PARTITIONS,
    UNLOAD_PARTITIONS,
}
