package rallemex.iccube.builder.ux.meta.dimension;

/**
 * A dimension type the create dimension wizard proposes: its id (translation key) and its class.
 */
public class UxBuilderDimensionType {

    private final String id;

    private final String className;

    public UxBuilderDimensionType(String id, String className) {
        this.id = id;
        this.className = className;
    }

    public String getId() {
        return id;
    }

    public String getClassName() {
        return className;
    }
}
