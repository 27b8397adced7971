package rallemex.iccube.builder.model.impl.view.join;

/**
 * The join of the two tables of a join view.
 */
public enum OlapBuilderJoinType {
    INNER,
    LEFT_OUTER,
}
