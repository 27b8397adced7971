package rallemex.iccube.ux.common.query;

/**
 * The type of queries:
 * <ul>
 * <li>{@link UxQueryKind#OTHER}</li>
 * <li>{@link UxQueryKind#MDX}</li>
 * <li>{@link UxQueryKind#LOAD}</li>
 * </ul>
 */
public enum UxQueryKind {
    /**
     * Kind of a query, used in tracking information; the base query returns OTHER.
     */
    OTHER, LOAD, MDX
}
