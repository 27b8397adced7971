/*
 * Declares the SaveDimensionWizard query with a shared meta instance. It turns the wizard's props,
 * stepDefs and stepModels request parameters into a UxSaveDimensionWizardQuery. It also builds the
 * matching client action, whose three string fields carry the same names that doParseQuery reads.
 */
package rallemex.iccube.ux.builder.queries.dimension;

import rallemex.iccube.ux.builder.UxSchemaBuilderQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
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

public class UxSaveDimensionWizardQueryMeta extends UxSchemaBuilderQueryMeta
{
 public static final UxSaveDimensionWizardQueryMeta SaveDimensionWizard = new UxSaveDimensionWizardQueryMeta();

 protected UxSaveDimensionWizardQueryMeta()
 {
  super(UxConsoleConstants.QueryName.SaveDimensionWizard);
 }

 @Override
 protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException
 {
  // props is read with getParameter and may be absent, which matches the @Nullable props of the
  // query; stepDefs and stepModels use getExistingParameter.
  Object props = params.getParameter("props");
  Object stepDefs = params.getExistingParameter("stepDefs");
  Object stepModels = params.getExistingParameter("stepModels");
  return new UxSaveDimensionWizardQuery(this, params.getRequestId(), schemaId, props, stepDefs, stepModels);
 }

 /**
  * The result is nullable, so callers must check it. All three fields start with empty values, and
  * the action sets no continuation, unlike the validate wizard action.
  */
 @Nullable
 public static UxAction createAction(UxQueryContext context, UxSchemaId schemaId)
 {
  UxBabylonService babylon = context.getUxBabylonService();
  return new UxActionBuilder(context, SaveDimensionWizard, schemaId)
   .withParams(
    new UxField(babylon, "props", new UxFieldMeta(UxFieldTypes.STRING, false, false, true), new UxFieldValue()),
    new UxField(babylon, "stepDefs", new UxFieldMeta(UxFieldTypes.STRING, false, false, true), new UxFieldValue()),
    new UxField(babylon, "stepModels", new UxFieldMeta(UxFieldTypes.STRING, false, false, true), new UxFieldValue())
   )
   .build();
 }
}
