/*
 * Answers the CreateDimension request by returning a wizard definition for creating a dimension,
 * without changing the schema. Under the schema service's read access it creates a fresh wizard
 * and turns each of its steps into a UI step. It then adds a final step whose action saves the
 * dimension, plus a separate action that validates wizard input. The reply is tagged with the
 * create-dimension use case.
 */
package rallemex.iccube.ux.builder.queries.dimension;

import rallemex.iccube.builder.ux.meta.common.wizard.UxBuilderWizardStep;
import rallemex.iccube.builder.ux.meta.dimension.wizard.UxBuilderCreateDimensionWizard;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.queries.wizarddef.UxWizardDef;
import rallemex.iccube.ux.builder.queries.wizarddef.UxWizardDefReplyPayload;
import rallemex.iccube.ux.builder.queries.wizarddef.UxWizardDefStep;
import rallemex.iccube.ux.builder.queries.wizarddef.UxWizardLastStep;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.usecase.UxBuilderUseCaseName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxPayloadReply;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.util.ArrayList;
import java.util.List;

public class UxCreateDimensionQuery extends UxSchemaBuilderQuery {
  public UxCreateDimensionQuery(UxQueryMeta meta, OlapRequestId requestId, UxSchemaId schemaId) {
    super(meta, requestId, schemaId);
  }

  @Override
  protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) {
    UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
    // The lambda ignores the lock and schema that readSchema supplies; the wizard is built from
    // scratch on every call.
    return service.readSchema(schemaId, -1, (lock, schema) -> {
      UxBuilderCreateDimensionWizard wizard = UxBuilderCreateDimensionWizard.create();

      UxWizardDef wizardDef = setupWizardDef(queryContext, wizard);
      return UxReply.success(new UxWizardDefReplyPayload(wizardDef));
    });
  }

  private UxWizardDef setupWizardDef(UxQueryContext context, UxBuilderCreateDimensionWizard wizard) {
    UxBabylonService babylon = context.getUxBabylonService();
    String useCaseTitle = babylon.translateUseCaseCaption(UxBuilderUseCaseName.CreateDimension.name());

    List<UxWizardDefStep> stepsUI = new ArrayList<>();
    // UI steps keep the wizard's own step order.
    for (UxBuilderWizardStep step : wizard.getSteps()) {
      stepsUI.add(setupWizardStepUI(context, step));
    }

    // The two captions for the final step come from fixed translation keys, and its action targets
    // the save-dimension query for the same schema.
    String captionAllDoneC = babylon.translate("wizard.createDimension.allDoneC");
    String captionAllDoneI = babylon.translate("wizard.createDimension.allDoneI");
    UxAction create = UxSaveDimensionWizardQueryMeta.createAction(context, schemaId);
    UxWizardLastStep lastStep = new UxWizardLastStep(captionAllDoneC, captionAllDoneI, create);

    // Validation is an action on the whole wizard definition, not part of any single step.
    UxAction validate = UxValidateCreateDimensionWizardQueryMeta.createAction(context, schemaId);
    return new UxWizardDef(useCaseTitle, wizard.getProps(), stepsUI, lastStep, validate);
  }

  /**
   * Attaches the use case built by the meta, the same one that createAction uses.
   */
  @Override
  protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply) {
    reply.withUseCase(UxCreateDimensionQueryMeta.createUseCase(queryContext, schemaId));
  }
}
