package rallemex.iccube.builder.ux.meta.dimension.wizard;

public class UxBuilderCreateDimensionWizard {
}
