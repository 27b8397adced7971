/*
 * Parses requests that add a hierarchy to a dimension and builds the action that triggers them.
 * doParseQuery requires a "dimensionName" and a "model" parameter and builds a
 * UxSaveHierarchyExQuery. createAction emits those same two fields, so the parameter names here
 * must stay identical in both methods.
 */
package rallemex.iccube.ux.builder.queries.hierarchy;

import rallemex.iccube.ux.builder.UxSchemaBuilderQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderDimensionUniqueName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.field.UxField;
import rallemex.iccube.ux.common.field.UxFieldMeta;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.field.UxFieldValue;
import rallemex.iccube.ux.common.model.UxModel;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxSaveHierarchyExQueryMeta extends UxSchemaBuilderQueryMeta {
  public static final UxSaveHierarchyExQueryMeta SaveHierarchyEx = new UxSaveHierarchyExQueryMeta();

  // region Construction

  protected UxSaveHierarchyExQueryMeta() {
    super(UxConsoleConstants.QueryName.SaveHierarchyEx);
  }

  // endregion

  @Override
  protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
    // Both parameters use the getExisting variants, so a request missing either one does not
    // produce a query.
    final UxBuilderDimensionUniqueName dimensionName = params.getExistingDimensionNameParameter("dimensionName");
    // The model is the client's hierarchy definition; UxSaveHierarchyExQuery requires it to be
    // non-persistent.
    final UxModel model = params.getExistingModelParameter("model");

    return new UxSaveHierarchyExQuery(this, params.getRequestId(), schemaId, dimensionName, model);
  }

  @Nullable
  public static UxAction createAction(UxQueryContext context, UxSchemaId schemaId, UxBuilderDimensionUniqueName dimensionName)
  {
    final UxBabylonService babylon = context.getUxBabylonService();

    // Builds the add-hierarchy action for one dimension, with its fields in the same order that
    // doParseQuery reads them.
    return new UxActionBuilder(context, SaveHierarchyEx, schemaId)
      .withParams(
        new UxField(babylon, "dimensionName", new UxFieldMeta(UxFieldTypes.STRING, false, false, true), new UxFieldValue(dimensionName.asUrlParam())),
        new UxField(babylon, "model", new UxFieldMeta(UxFieldTypes.STRING, false, false, true), new UxFieldValue())
      ).build();
  }
}
