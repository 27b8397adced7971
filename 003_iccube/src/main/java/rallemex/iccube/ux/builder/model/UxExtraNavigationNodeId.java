/*
 * Wraps a string node id taken from asUUID of a dimension, hierarchy, level, cube, measure group
 * or measure unique name. The constructor is private, so these factories are the only way to build
 * one, and every node id comes from one of those names.
 */
package rallemex.iccube.ux.builder.model;

public class UxExtraNavigationNodeId {

  private final String nodeId;

  private UxExtraNavigationNodeId(String nodeId) {
    this.nodeId = nodeId;
  }

  public static UxExtraNavigationNodeId create(UxBuilderDimensionUniqueName dimension) {
    return new UxExtraNavigationNodeId(dimension.asUUID());
  }

  public static UxExtraNavigationNodeId create(UxBuilderHierarchyUniqueName hierarchy) {
    return new UxExtraNavigationNodeId(hierarchy.asUUID());
  }

  public static UxExtraNavigationNodeId create(UxBuilderLevelUniqueName level) {
    return new UxExtraNavigationNodeId(level.asUUID());
  }

  public static UxExtraNavigationNodeId create(UxBuilderCubeUniqueName cube) {
    return new UxExtraNavigationNodeId(cube.asUUID());
  }

  public static UxExtraNavigationNodeId create(UxBuilderMeasureGroupUniqueName measureGroup) {
    return new UxExtraNavigationNodeId(measureGroup.asUUID());
  }

  public static UxExtraNavigationNodeId create(UxBuilderMeasureUniqueName measure) {
    return new UxExtraNavigationNodeId(measure.asUUID());
  }

  /**
   * This string is what UxExtraNavigationNode passes to its base tree node and what
   * UxExtraNavigationKeyId returns as the key.
   */
  public String getNodeId() {
    return nodeId;
  }

}
