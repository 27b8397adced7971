/*
 * Holds a cube, a measure group and a measure definition as public final fields, assigned as
 * given. Unlike UxBuilderMeasureGroupReference, it has no helper methods.
 */
package rallemex.iccube.ux.builder.model;

import rallemex.iccube.builder.model.def.IOlapBuilderBaseFactsDef;
import rallemex.iccube.builder.model.def.IOlapBuilderCubeDef;
import rallemex.iccube.builder.model.def.IOlapBuilderMeasureDef;

public class UxBuilderMeasureReference {
  public final IOlapBuilderCubeDef      cube;
  public final IOlapBuilderBaseFactsDef measureGroup;

  public final IOlapBuilderMeasureDef   measure;

  public UxBuilderMeasureReference(IOlapBuilderCubeDef cube,
                                   IOlapBuilderBaseFactsDef measureGroup,
                                   IOlapBuilderMeasureDef measure) {
    this.cube = cube;
    this.measureGroup = measureGroup;
    this.measure = measure;
  }
}
