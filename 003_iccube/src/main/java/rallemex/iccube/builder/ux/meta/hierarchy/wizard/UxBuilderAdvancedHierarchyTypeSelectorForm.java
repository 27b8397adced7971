package rallemex.iccube.builder.ux.meta.hierarchy.wizard;

public class UxBuilderAdvancedHierarchyTypeSelectorForm {
}
