package rallemex.iccube.builder.type;

/**
 * Optimisation of the distinct count measures.
 */
public enum DistinctCountOptimType {
    NONE,
    MEMORY,
    SPEED,
}
