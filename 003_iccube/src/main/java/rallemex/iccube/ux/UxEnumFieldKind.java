package rallemex.iccube.ux;

/**
 * The field kinds of a single-choice field.
 */
public enum UxEnumFieldKind {
    ACTIONABLE(UxFieldKind.ACTIONABLE),
    ENUM(UxFieldKind.ENUM),
    RADIO(UxFieldKind.RADIO);

    private final UxFieldKind fieldKind;

    UxEnumFieldKind(UxFieldKind fieldKind) {
        this.fieldKind = fieldKind;
    }

    public UxFieldKind toFieldKind() {
        return fieldKind;
    }
}
