package rallemex.iccube.builder.model.def;

/**
 * The localization (translations) of a schema, read from tabular data.
 */
public interface IOlapBuilderLocalizationDef extends IOlapBuilderUsedByDef {

    boolean isEnabled();

    String getDataTableId();
}
