/*
 * Unique name for a measure group, with parts [cube name, measure group name] and the measure
 * group's uuid. When built from definitions it carries the cube's unique name. When built from a
 * URL parameter that link stays null.
 */
package rallemex.iccube.ux.builder.model;

import rallemex.iccube.builder.model.def.IOlapBuilderBaseFactsDef;
import rallemex.iccube.builder.model.def.IOlapBuilderCubeDef;
import rallemex.iccube.ux.common.query.UxQueryParserException;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxBuilderMeasureGroupUniqueName extends UxBuilderUniqueName {
  private final UxBuilderCubeUniqueName cubeUniqueName;

  protected UxBuilderMeasureGroupUniqueName(String uuid, List<String> parts) {
    super(uuid, parts);
    this.cubeUniqueName = null;
  }

  protected UxBuilderMeasureGroupUniqueName(UxBuilderCubeUniqueName cubeUniqueName, String uuid, List<String> parts) {
    super(uuid, parts);
    this.cubeUniqueName = cubeUniqueName;
  }

  public static UxBuilderMeasureGroupUniqueName create(IOlapBuilderCubeDef cube, IOlapBuilderBaseFactsDef measureGroup) {
    // The second part comes from getMeasureGroupName(), not getName(). Example: cube "Sales" and
    // group "Orders" give parts ["Sales", "Orders"].
    return new UxBuilderMeasureGroupUniqueName(
      UxBuilderCubeUniqueName.create(cube),
      measureGroup.getUUID(), Arrays.asList(cube.getName(), measureGroup.getMeasureGroupName())
    );
  }

  public static UxBuilderMeasureGroupUniqueName createFromUrlParam(String param, String value) throws UxQueryParserException {
    String uuid = createUuidFromUrlParam(param, value);
    List<String> parts = createPartsFromUrlParam(param, value);
    return new UxBuilderMeasureGroupUniqueName(uuid, parts);
  }

  private String getCubeName() {
    return getPart(0);
  }

  public String getMeasureGroupName() {
    // Reads part 1, the second entry.
    return getPart(1);
  }

  @Nullable
  public UxBuilderCubeUniqueName getCubeUniqueName() {
    // Returns null for names built by createFromUrlParam.
    return cubeUniqueName;
  }
}
