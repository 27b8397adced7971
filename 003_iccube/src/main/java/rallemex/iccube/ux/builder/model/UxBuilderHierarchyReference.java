/*
 * Holds a dimension definition and a hierarchy definition as public final fields, assigned as
 * given; the unique-name classes keep only their uuids and names.
 */
package rallemex.iccube.ux.builder.model;

import rallemex.iccube.builder.model.def.IOlapBuilderDimensionDef;
import rallemex.iccube.builder.model.def.IOlapBuilderHierarchyDef;

public class UxBuilderHierarchyReference {
  public final IOlapBuilderDimensionDef dimension;
  public final IOlapBuilderHierarchyDef hierarchy;

  public UxBuilderHierarchyReference(IOlapBuilderDimensionDef dimension,
                                     IOlapBuilderHierarchyDef hierarchy) {
    this.dimension = dimension;
    this.hierarchy = hierarchy;
  }
}
