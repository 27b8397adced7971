package rallemex.iccube.builder.model.def;

/**
 * The MDX script of the schema.
 */
public interface IOlapBuilderScriptDef extends IOlapBuilderNamedDef {
}
