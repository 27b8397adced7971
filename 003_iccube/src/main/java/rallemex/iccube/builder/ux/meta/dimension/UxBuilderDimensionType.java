package rallemex.iccube.builder.ux.meta.dimension;

public class UxBuilderDimensionType {
}
