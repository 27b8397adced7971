/*
 * Unique name for a hierarchy, with parts [dimension name, hierarchy name] and the hierarchy's
 * uuid. When built from definitions it also carries the dimension's own unique name. When built
 * from a URL parameter that link stays null.
 */
package rallemex.iccube.ux.builder.model;

import rallemex.iccube.builder.model.def.IOlapBuilderDimensionDef;
import rallemex.iccube.builder.model.def.IOlapBuilderHierarchyDef;
import rallemex.iccube.ux.common.query.UxQueryParserException;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxBuilderHierarchyUniqueName extends UxBuilderUniqueName {
  private final UxBuilderDimensionUniqueName dimensionUniqueName;

  protected UxBuilderHierarchyUniqueName(String uuid, List<String> parts) {
    super(uuid, parts);
    // This field is left null on the URL path, and getDimensionUniqueName() then returns null.
    this.dimensionUniqueName = null;
  }

  protected UxBuilderHierarchyUniqueName(UxBuilderDimensionUniqueName dimensionUniqueName, String uuid, List<String> parts) {
    super(uuid, parts);
    this.dimensionUniqueName = dimensionUniqueName;
  }

  public static UxBuilderHierarchyUniqueName create(IOlapBuilderDimensionDef dimension, IOlapBuilderHierarchyDef hierarchy) {
    // Example: dimension "Time" and hierarchy "Calendar" give parts ["Time", "Calendar"], and the
    // nested dimension name uses the dimension's uuid.
    return new UxBuilderHierarchyUniqueName(
      UxBuilderDimensionUniqueName.create(dimension),
      hierarchy.getUUID(), Arrays.asList(dimension.getName(), hierarchy.getName())
    );
  }

  public static UxBuilderHierarchyUniqueName createFromUrlParam(String param, String value) throws UxQueryParserException {
    String uuid = createUuidFromUrlParam(param, value);
    List<String> parts = createPartsFromUrlParam(param, value);
    return new UxBuilderHierarchyUniqueName(uuid, parts);
  }

  private String getDimensionName() {
    return getPart(0);
  }

  public String getHierarchyName() {
    // Reads part 1, the second entry.
    return getPart(1);
  }

  @Nullable
  public UxBuilderDimensionUniqueName getDimensionUniqueName() {
    return dimensionUniqueName;
  }
}
