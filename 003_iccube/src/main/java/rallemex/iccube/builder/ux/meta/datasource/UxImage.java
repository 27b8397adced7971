package rallemex.iccube.builder.ux.meta.datasource;

/**
 * An image of the UI: a resource next to a class.
 */
public class UxImage {

    private final Class<?> clazz;

    private final String resource;

    public UxImage(Class<?> clazz, String resource) {
        this.clazz = clazz;
        this.resource = resource;
    }

    public Class<?> getClazz() {
        return clazz;
    }

    public String getResource() {
        return resource;
    }
}
