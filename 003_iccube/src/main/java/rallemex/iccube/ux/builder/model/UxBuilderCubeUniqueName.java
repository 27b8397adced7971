/*
 * Unique name for a cube: a uuid plus a name list whose first entry is the cube name. Instances
 * come from a cube definition, from a wizard prop, or from a URL parameter parsed by the base
 * class helpers.
 */
package rallemex.iccube.ux.builder.model;

import rallemex.iccube.builder.model.def.IOlapBuilderCubeDef;
import rallemex.iccube.builder.ux.meta.common.wizard.UxBuilderWizardUuidProp;
import rallemex.iccube.ux.common.query.UxQueryParserException;

import java.util.Collections;
import java.util.List;

public class UxBuilderCubeUniqueName extends UxBuilderUniqueName {
  protected UxBuilderCubeUniqueName(String uuid, List<String> parts) {
    super(uuid, parts);
  }

  public static UxBuilderCubeUniqueName create(IOlapBuilderCubeDef cube) {
    return new UxBuilderCubeUniqueName(cube.getUUID(), Collections.singletonList(cube.getName()));
  }

  /**
   * Returns a UxBuilderDimensionUniqueName built from the wizard prop's UUID and name.
   */
  public static UxBuilderDimensionUniqueName create(UxBuilderWizardUuidProp cube) {
    return new UxBuilderDimensionUniqueName(cube.getUUID(), Collections.singletonList(cube.getName()));
  }

  public static UxBuilderCubeUniqueName createFromUrlParam(String param, String value) throws UxQueryParserException {
    String uuid = createUuidFromUrlParam(param, value);
    List<String> parts = createPartsFromUrlParam(param, value);
    return new UxBuilderCubeUniqueName(uuid, parts);
  }

  public String getCubeName() {
    // Reads part 0; for names made by create(cube) this is cube.getName().
    return getPart(0);
  }
}
