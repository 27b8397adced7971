package rallemex.iccube.builder.model.def;

/**
 * The member colors of a schema, read from tabular data.
 */
public interface IOlapBuilderColorsDef extends IOlapBuilderUsedByDef {

    boolean isEnabled();

    String getDataTableId();
}
