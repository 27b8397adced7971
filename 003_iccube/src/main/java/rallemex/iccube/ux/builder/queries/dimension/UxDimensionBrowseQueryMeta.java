/*
 * Defines the dimension-browse query through one shared instance. Requests are parsed into a
 * UxDimensionBrowseQuery, and the class builds the client action that starts a browse. The action
 * carries the dimension's unique name as a string field named "dimensionName", the same key
 * doParseQuery reads back, and asks for its result to open as a dockable result.
 */
package rallemex.iccube.ux.builder.queries.dimension;

import rallemex.iccube.ux.UxActionContinuationKind;
import rallemex.iccube.ux.builder.UxSchemaBuilderQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderDimensionUniqueName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.field.UxField;
import rallemex.iccube.ux.common.field.UxFieldMeta;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.field.UxFieldValue;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxDimensionBrowseQueryMeta extends UxSchemaBuilderQueryMeta {

  public static final UxDimensionBrowseQueryMeta DimensionBrowse = new UxDimensionBrowseQueryMeta();

  protected UxDimensionBrowseQueryMeta() {
    super(UxConsoleConstants.QueryName.DimensionBrowse);
  }

  @Override
  protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
    // The key "dimensionName" must match the field name set in createAction, or the request would
    // not find its dimension.
    UxBuilderDimensionUniqueName dimensionName = params.getExistingDimensionNameParameter("dimensionName");
    return new UxDimensionBrowseQuery(this, params.getRequestId(), schemaId, dimensionName);
  }

  @Nullable
  public static UxAction createAction(UxQueryContext context, UxSchemaId schemaId, UxBuilderDimensionUniqueName dimensionName) {
    UxBabylonService babylon = context.getUxBabylonService();
    // Unlike the delete action, which puts the name into a URL, this action carries it as a field
    // parameter built with the babylon service.
    return new UxActionBuilder(context, DimensionBrowse, schemaId)
        .withParams(
            new UxField(
                babylon,
                "dimensionName",
                new UxFieldMeta(UxFieldTypes.STRING, false, false, true),
                new UxFieldValue(dimensionName.asUrlParam())))
        .withPlacement(1)
        .withContinuation(UxActionContinuationKind.DOCKABLE_RESULT)
        .build();
  }

}
