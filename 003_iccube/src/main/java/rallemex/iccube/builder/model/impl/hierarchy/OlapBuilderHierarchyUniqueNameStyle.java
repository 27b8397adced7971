package rallemex.iccube.builder.model.impl.hierarchy;

/**
 * How the unique names of the hierarchies are built.
 */
public enum OlapBuilderHierarchyUniqueNameStyle {
    DIMENSION_HIERARCHY,
    HIERARCHY,
}
