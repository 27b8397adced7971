/*
 * Holds the dimension, hierarchy and level definitions that locate one level. They are public
 * final fields assigned as given, with no check that they belong together.
 */
package rallemex.iccube.ux.builder.model;

import rallemex.iccube.builder.model.def.IOlapBuilderDimensionDef;
import rallemex.iccube.builder.model.def.IOlapBuilderHierarchyDef;
import rallemex.iccube.builder.model.impl.hierarchy.IOlapBuilderBaseHierarchyLevelDef;

public class UxBuilderLevelReference {
  public final IOlapBuilderDimensionDef         dimension;
  public final IOlapBuilderHierarchyDef         hierarchy;
  /**
   * The level type comes from the hierarchy implementation package, not from the def package.
   */
  public final IOlapBuilderBaseHierarchyLevelDef level;

  public UxBuilderLevelReference(IOlapBuilderDimensionDef dimension,
                                 IOlapBuilderHierarchyDef hierarchy,
                                 IOlapBuilderBaseHierarchyLevelDef level) {
    this.dimension = dimension;
    this.hierarchy = hierarchy;
    this.level = level;
  }
}
