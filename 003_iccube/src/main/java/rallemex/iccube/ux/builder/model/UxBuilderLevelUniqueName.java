/*
 * Unique name for a level, with parts [dimension, hierarchy, level] and the level's uuid. Built
 * from definitions, it links to a hierarchy unique name, which in turn links to a dimension unique
 * name, so one create call produces three uuids. The URL path builds no links.
 */
package rallemex.iccube.ux.builder.model;

import rallemex.iccube.builder.model.def.IOlapBuilderDimensionDef;
import rallemex.iccube.builder.model.def.IOlapBuilderHierarchyDef;
import rallemex.iccube.builder.model.impl.hierarchy.IOlapBuilderBaseHierarchyLevelDef;
import rallemex.iccube.ux.common.query.UxQueryParserException;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxBuilderLevelUniqueName extends UxBuilderUniqueName {
  @Nullable
  private final UxBuilderHierarchyUniqueName hierarchyUniqueName;

  protected UxBuilderLevelUniqueName(String uuid, List<String> parts) {
    super(uuid, parts);
    this.hierarchyUniqueName = null;
  }

  protected UxBuilderLevelUniqueName(UxBuilderHierarchyUniqueName hierarchyUniqueName, String uuid, List<String> parts) {
    super(uuid, parts);
    this.hierarchyUniqueName = hierarchyUniqueName;
  }

  public static UxBuilderLevelUniqueName create(IOlapBuilderDimensionDef dimension,
                                                IOlapBuilderHierarchyDef hierarchy,
                                                IOlapBuilderBaseHierarchyLevelDef level) {
    // Example: Time, Calendar and Month give parts ["Time", "Calendar", "Month"], plus a parent
    // built from the same dimension and hierarchy.
    return new UxBuilderLevelUniqueName(
      UxBuilderHierarchyUniqueName.create(dimension, hierarchy),
      level.getUUID(), Arrays.asList(dimension.getName(), hierarchy.getName(), level.getName())
    );
  }

  public static UxBuilderLevelUniqueName createFromUrlParam(String param, String value) throws UxQueryParserException {
    String uuid = createUuidFromUrlParam(param, value);
    List<String> parts = createPartsFromUrlParam(param, value);
    // The parts come only from the URL value, so getHierarchyUniqueName() returns null for these
    // names.
    return new UxBuilderLevelUniqueName(uuid, parts);
  }

  private String getDimensionName() {
    return getPart(0);
  }

  private String getHierarchyName() {
    return getPart(1);
  }

  public String getLevelName() {
    // Reads part 2, the third entry.
    return getPart(2);
  }

  @Nullable
  public UxBuilderHierarchyUniqueName getHierarchyUniqueName() {
    return hierarchyUniqueName;
  }
}
