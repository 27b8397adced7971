package rallemex.iccube.builder.model.def;

/**
 * A measure of a measure group.
 */
public interface IOlapBuilderMeasureDef extends IOlapBuilderNamedDef {

    String getUUID();

    void setName(String name);
}
