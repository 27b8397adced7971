package rallemex.iccube.ux;

/**
 * Boolean as an enumeration, e.g. for the values of an enum filter.
 */
public enum UxBoolean implements UxSerializable {
    TRUE,
    FALSE;

    public static UxBoolean from(boolean value) {
        return value ? TRUE : FALSE;
    }
}
