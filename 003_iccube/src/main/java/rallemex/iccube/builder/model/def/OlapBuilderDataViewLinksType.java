package rallemex.iccube.builder.model.def;

/**
 * How the rows of a facts table are linked to a dimension.
 */
public enum OlapBuilderDataViewLinksType {
    NOT_SPECIFIED,
    NOT_MAPPED,
    ON_ERROR,
    OLD_GENERATION,
    LAST_LEVEL,
    ALL_LEVELS,
    INTERMEDIATE_LEVEL,
    LEVEL_LIST,
    RANGE_FROM_TO,
    MANY_TO_MANY,
}
