package rallemex.iccube.builder.model.status;

/**
 * What a refresh found for a table or a column.
 */
public enum OlapBuilderRefreshStatusKind {
    UNCHANGED,
    ADDED,
    UPDATED,
    DELETED,
}
