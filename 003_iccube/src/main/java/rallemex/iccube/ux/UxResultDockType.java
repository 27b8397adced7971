package rallemex.iccube.ux;

/**
 * Kind of the result dock an action result is shown in.
 */
public enum UxResultDockType implements UxSerializable {
    DIMENSION_BROWSE,
    DIMENSION_DYNAMIC_HIERARCHIES,
    SCHEMA_VALIDATION,
    TABLE_ANALYSE,
    TABLE_BROWSE
}
