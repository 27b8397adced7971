package rallemex.iccube.builder.executor.common;

/**
 * How the underlying tables of a view are read (one after the other or at once).
 */
public enum OlapBuilderSchedulingPolicy {
    SEQUENTIAL,
    PARALLEL,
}
