/*
 * Declares the ValidateCreateDimensionWizard query with a shared meta instance. It parses the
 * wizard's props, stepDefs, stepModels and activeStep parameters into a
 * UxValidateCreateDimensionWizardQuery. It also builds the client action that sends those
 * parameters with a RESULT continuation.
 */
package rallemex.iccube.ux.builder.queries.dimension;

import rallemex.iccube.ux.UxActionContinuationKind;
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

public class UxValidateCreateDimensionWizardQueryMeta extends UxSchemaBuilderQueryMeta
{
 public static final UxValidateCreateDimensionWizardQueryMeta ValidateCreateDimensionWizard = new UxValidateCreateDimensionWizardQueryMeta();

 protected UxValidateCreateDimensionWizardQueryMeta()
 {
  super(UxConsoleConstants.QueryName.ValidateCreateDimensionWizard);
 }

 @Override
 protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException
 {
  // props may be absent and is passed on as possibly null, while stepDefs and stepModels use
  // getExistingParameter and activeStep is read as an integer with getExistingIntegerParameter.
  Object props = params.getParameter("props");
  Object stepDefs = params.getExistingParameter("stepDefs");
  Object stepModels = params.getExistingParameter("stepModels");
  int activeStep = params.getExistingIntegerParameter("activeStep");
  return new UxValidateCreateDimensionWizardQuery(this, params.getRequestId(), schemaId, props, stepDefs, stepModels, activeStep);
 }

 /**
  * The result is nullable, so callers must handle a null action. The four field names match those
  * read in doParseQuery: activeStep is declared as INTEGER and the others as STRING, and all start
  * with empty values. Unlike the save wizard action, this one sets a RESULT continuation.
  */
 @Nullable
 public static UxAction createAction(UxQueryContext context, UxSchemaId schemaId)
 {
  UxBabylonService babylon = context.getUxBabylonService();
  return new UxActionBuilder(context, ValidateCreateDimensionWizard, schemaId)
   .withParams(
    new UxField(babylon, "props", new UxFieldMeta(UxFieldTypes.STRING, false, false, true), new UxFieldValue()),
    new UxField(babylon, "stepDefs", new UxFieldMeta(UxFieldTypes.STRING, false, false, true), new UxFieldValue()),
    new UxField(babylon, "stepModels", new UxFieldMeta(UxFieldTypes.STRING, false, false, true), new UxFieldValue()),
    new UxField(babylon, "activeStep", new UxFieldMeta(UxFieldTypes.INTEGER, false, false, true), new UxFieldValue())
   )
   .withContinuation(UxActionContinuationKind.RESULT)
   .build();
 }
}
