/*
 * Describes the ValidateDataViewWizard query. It parses props, step definitions, step models and
 * the active step index into a UxValidateDataViewWizardQuery. It also builds the validate action
 * that UxCreateDataViewQuery places in the wizard definition. The action declares the three JSON
 * values as string fields and activeStep as an integer field, all starting empty, and asks for a
 * RESULT continuation.
 */
package rallemex.iccube.ux.builder.queries.dataview.create;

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

public class UxValidateDataViewWizardQueryMeta extends UxSchemaBuilderQueryMeta {

  /**
   * Shared instance: the meta of every parsed validation query and the target of every validate
   * action.
   */
  public static final UxValidateDataViewWizardQueryMeta ValidateDataViewWizard = new UxValidateDataViewWizardQueryMeta();

  protected UxValidateDataViewWizardQueryMeta() {
    super(UxConsoleConstants.QueryName.ValidateDataViewWizard);
  }

  @Override
  protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
    // props uses getParameter and may be null, as the query constructor allows; the other three
    // use the getExisting variants.
    Object props = params.getParameter("props");
    Object stepDefs = params.getExistingParameter("stepDefs");
    Object stepModels = params.getExistingParameter("stepModels");
    // Read as a plain int, then passed both to the wizard rebuild and into the validation result.
    int activeStep = params.getExistingIntegerParameter("activeStep");
    return new UxValidateDataViewWizardQuery(this, params.getRequestId(), schemaId, props, stepDefs, stepModels, activeStep);
  }

  /**
   * Field names match the names doParseQuery reads. The RESULT continuation pairs with the query
   * replying through actionSuccess with the validation object rather than a navigation target.
   */
  public static @Nullable UxAction createAction(UxQueryContext context, UxSchemaId schemaId) {
    UxBabylonService babylon = context.getUxBabylonService();
    return new UxActionBuilder(context, ValidateDataViewWizard, schemaId)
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
