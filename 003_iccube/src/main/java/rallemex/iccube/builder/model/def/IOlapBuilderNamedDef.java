package rallemex.iccube.builder.model.def;

/**
 * A named definition (data source, table, dimension, cube...).
 */
public interface IOlapBuilderNamedDef extends IOlapBuilderObject {

    String getName();

    /**
     * Name proposed for a copy of an entity: "name (copy)".
     */
    static String copyName(String name) {
        return name + " (copy)";
    }
}
