package rallemex.iccube.builder.model.def;

/**
 * A member property of a level.
 */
public interface IOlapBuilderPropertyDef extends IOlapBuilderNamedDef {
}
