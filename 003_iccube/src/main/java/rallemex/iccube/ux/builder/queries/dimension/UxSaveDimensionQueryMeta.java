/*
 * Declares the SaveDimension query with a single shared meta instance. It parses request
 * parameters into a UxSaveDimensionQuery and builds the client action that sends those parameters.
 * The field names in createAction match the names read in doParseQuery, so a change to either side
 * must be made on both.
 */
package rallemex.iccube.ux.builder.queries.dimension;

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

public class UxSaveDimensionQueryMeta extends UxSchemaBuilderQueryMeta
{
 public static final UxSaveDimensionQueryMeta SaveDimension = new UxSaveDimensionQueryMeta();

 protected UxSaveDimensionQueryMeta()
 {
  super(UxConsoleConstants.QueryName.SaveDimension);
 }

 @Override
 protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException
 {
  // Both parameters are read with the getExisting readers, and the dimension name comes back as a
  // UxBuilderDimensionUniqueName before the query is built.
  UxBuilderDimensionUniqueName dimensionName = params.getExistingDimensionNameParameter("dimensionName");
  UxModel model = params.getExistingModelParameter("model");
  return new UxSaveDimensionQuery(this, params.getRequestId(), schemaId, dimensionName, model);
 }

 /**
  * The result is annotated nullable, so callers must handle a null action. The dimensionName field
  * is prefilled from the name's URL form, while model starts with an empty value.
  */
 @Nullable
 public static UxAction createAction(UxQueryContext context, UxSchemaId schemaId, UxBuilderDimensionUniqueName dimensionName)
 {
  UxBabylonService babylon = context.getUxBabylonService();
  return new UxActionBuilder(context, SaveDimension, schemaId)
   .withParams(
    new UxField(babylon, "dimensionName", new UxFieldMeta(UxFieldTypes.STRING, false, false, true), new UxFieldValue(dimensionName.asUrlParam())),
    new UxField(babylon, "model", new UxFieldMeta(UxFieldTypes.STRING, false, false, true), new UxFieldValue())
   )
   .build();
 }
}
