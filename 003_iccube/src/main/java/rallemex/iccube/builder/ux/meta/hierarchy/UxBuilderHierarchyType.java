package rallemex.iccube.builder.ux.meta.hierarchy;

public class UxBuilderHierarchyType {
}
