/*
 * Parses and advertises the request that checks a step of the data table wizard. The static
 * singleton is both the meta handed to each parsed query and the target of the built action.
 * doParseQuery copies the wizard's props, step definitions, step models and active step index
 * straight into a UxValidateDataTableWizardQuery. createAction describes the same four parameters
 * for the client, under the same keys.
 */
package rallemex.iccube.ux.builder.queries.datatable.create;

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

public class UxValidateDataTableWizardQueryMeta extends UxSchemaBuilderQueryMeta {
  /**
   * Single shared instance: the constructor is protected, so callers use this one, and
   * createAction names it as the action's query.
   */
  public static final UxValidateDataTableWizardQueryMeta ValidateDataTableWizard = new UxValidateDataTableWizardQueryMeta();

  protected UxValidateDataTableWizardQueryMeta() {
    super(UxConsoleConstants.QueryName.ValidateDataTableWizard);
  }

  @Override
  protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
    // props is read with getParameter while the other three use the getExisting variants. The
    // structure values stay untyped Objects and go to the query unchanged.
    Object props = params.getParameter("props");
    Object stepDefs = params.getExistingParameter("stepDefs");
    Object stepModels = params.getExistingParameter("stepModels");
    int activeStep = params.getExistingIntegerParameter("activeStep");
    return new UxValidateDataTableWizardQuery(this, params.getRequestId(), schemaId, props, stepDefs, stepModels, activeStep);
  }

  @Nullable
  public static UxAction createAction(UxQueryContext context, UxSchemaId schemaId) {
    UxBabylonService babylon = context.getUxBabylonService();
    // The three structure fields are declared as STRING and activeStep as INTEGER, matching the
    // integer read in doParseQuery. Each field starts with an empty value, and the built action
    // carries the RESULT continuation.
    return new UxActionBuilder(context, ValidateDataTableWizard, schemaId)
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
