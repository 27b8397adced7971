package rallemex.iccube.ux;

/**
 * Identifies the result dock of an action result: its kind, the id of the entity it belongs to and
 * the caption shown for it.
 */
public class UxResultDockName implements UxSerializable {
    private final UxResultDockType type;
    private final String id;
    private final String name;

    public UxResultDockName(UxResultDockType type, String id, String name) {
        this.type = type;
        this.id = id;
        this.name = name;
    }
}
