package rallemex.iccube.builder.model.def;

/**
 * A calculated measure of a cube.
 */
public interface IOlapBuilderCalcMemberDef extends IOlapBuilderNamedDef {
}
