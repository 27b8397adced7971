/*
 * Pairs a cube definition with a measure group definition. Names and the description come through
 * delegation, and a unique name is built on demand.
 */
package rallemex.iccube.ux.builder.model;

import rallemex.iccube.builder.datasource.facts.OlapBuilderFacts;
import rallemex.iccube.builder.model.def.IOlapBuilderBaseFactsDef;
import rallemex.iccube.builder.model.def.IOlapBuilderCubeDef;

public class UxBuilderMeasureGroupReference {
  public final IOlapBuilderCubeDef      cube;
  public final IOlapBuilderBaseFactsDef measureGroup;

  public UxBuilderMeasureGroupReference(IOlapBuilderCubeDef cube,
                                        IOlapBuilderBaseFactsDef measureGroup) {
    this.cube = cube;
    this.measureGroup = measureGroup;
  }

  public String getCubeName() {
    return this.cube.getName();
  }

  public String getMeasureGroupName() {
    return this.measureGroup.getMeasureGroupName();
  }

  public String getMeasureGroupDescription() {
    return this.measureGroup.getDescription();
  }

  public void fixCubeName() {
    // The cube name is copied in only for OlapBuilderFacts measure groups; other implementations
    // are left unchanged.
    if (this.measureGroup instanceof OlapBuilderFacts) {
      ((OlapBuilderFacts)this.measureGroup).setCubeName(this.cube.getName());
    }
  }

  public UxBuilderMeasureGroupUniqueName uniqueName() {
    // Builds a new unique name on every call.
    return UxBuilderMeasureGroupUniqueName.create(this.cube, this.measureGroup);
  }
}
