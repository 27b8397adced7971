/*
 * Unique name for a dimension: its uuid plus a one-entry name list. It is built from a dimension
 * definition, from a wizard prop, or from a URL parameter by the base class helpers, which may
 * throw UxQueryParserException.
 */
package rallemex.iccube.ux.builder.model;

import rallemex.iccube.builder.model.def.IOlapBuilderDimensionDef;
import rallemex.iccube.builder.ux.meta.common.wizard.UxBuilderWizardUuidProp;
import rallemex.iccube.ux.common.query.UxQueryParserException;

import java.util.Collections;
import java.util.List;

public class UxBuilderDimensionUniqueName extends UxBuilderUniqueName {
  protected UxBuilderDimensionUniqueName(String uuid, List<String> parts) {
    super(uuid, parts);
  }

  public static UxBuilderDimensionUniqueName create(IOlapBuilderDimensionDef dimension) {
    return new UxBuilderDimensionUniqueName(dimension.getUUID(), Collections.singletonList(dimension.getName()));
  }

  public static UxBuilderDimensionUniqueName create(UxBuilderWizardUuidProp dimension) {
    return new UxBuilderDimensionUniqueName(dimension.getUUID(), Collections.singletonList(dimension.getName()));
  }

  public static UxBuilderDimensionUniqueName createFromUrlParam(String param, String value) throws UxQueryParserException {
    // The uuid and the parts are parsed separately from the same param and value pair.
    String uuid = createUuidFromUrlParam(param, value);
    List<String> parts = createPartsFromUrlParam(param, value);
    return new UxBuilderDimensionUniqueName(uuid, parts);
  }

  public String getDimensionName() {
    // Reads part 0, which is the dimension name for both create overloads.
    return getPart(0);
  }
}
