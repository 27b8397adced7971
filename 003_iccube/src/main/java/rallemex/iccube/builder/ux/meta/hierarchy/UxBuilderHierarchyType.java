package rallemex.iccube.builder.ux.meta.hierarchy;

/**
 * A hierarchy type the create hierarchy wizard proposes: its id (translation key) and its class.
 */
public class UxBuilderHierarchyType {

    private final String id;

    private final String className;

    public UxBuilderHierarchyType(String id, String className) {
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
