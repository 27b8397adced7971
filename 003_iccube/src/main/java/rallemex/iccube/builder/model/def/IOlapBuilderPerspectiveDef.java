package rallemex.iccube.builder.model.def;

/**
 * A perspective of a cube.
 */
public interface IOlapBuilderPerspectiveDef extends IOlapBuilderNamedDef {

    void setName(String name);

    String getDescription();

    boolean isDefault();
}
