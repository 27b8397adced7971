/*
 * Answers a create-data-view request with a wizard definition rather than a new view. Under a read
 * of the persistent schema it prepares the data-view model type info, builds a fresh
 * create-data-view wizard and turns it into a UxWizardDef for the client. The definition holds one
 * UI step per wizard step, a last step whose action calls SaveDataViewWizard, and a validate
 * action calling ValidateDataViewWizard. The client then continues through those two queries, and
 * the reply is tagged with the CreateDataView use case.
 */
package rallemex.iccube.ux.builder.queries.dataview.create;

import rallemex.iccube.builder.ux.meta.common.wizard.UxBuilderWizardStep;
import rallemex.iccube.builder.ux.meta.dataview.wizard.UxBuilderCreateDataViewWizard;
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

public class UxCreateDataViewQuery extends UxSchemaBuilderQuery {

  public UxCreateDataViewQuery(UxQueryMeta meta, OlapRequestId requestId, UxSchemaId schemaId) {
    super(meta, requestId, schemaId);
  }

  @Override
  protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) {
    UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
    // The callback receives the schema lock and schema, and whatever readSchema returns becomes
    // this query's reply.
    return service.readSchema(schemaId, -1, (lock, schema) -> {
      // Model type info is set up from the locked schema before the wizard is created and its
      // steps are turned into UI steps.
      setModelTypesSetupInfoForDataView(queryContext, lock, schema, true);

      UxBuilderCreateDataViewWizard wizard = UxBuilderCreateDataViewWizard.create();
      UxWizardDef wizardDef = setupWizardDef(queryContext, wizard);

      return UxReply.success(new UxWizardDefReplyPayload(wizardDef));
    });
  }

  /**
   * Assembles the wizard definition from a translated use-case title, the wizard's props, its
   * steps in the wizard's own order, a last step with two translated captions, and the validate
   * action.
   */
  private UxWizardDef setupWizardDef(UxQueryContext context, UxBuilderCreateDataViewWizard wizard) {
    UxBabylonService babylon = context.getUxBabylonService();
    String useCaseTitle = babylon.translateUseCaseCaption(UxBuilderUseCaseName.CreateDataView.name());

    List<UxWizardDefStep> stepsUI = new ArrayList<>();
    // One UI step per wizard step, so the client sees as many steps as getSteps returns, in the
    // same order.
    for (UxBuilderWizardStep step : wizard.getSteps()) {
      stepsUI.add(setupWizardStepUI(context, step));
    }

    String captionAllDoneC = babylon.translate("wizard.createDataView.allDoneC");
    String captionAllDoneI = babylon.translate("wizard.createDataView.allDoneI");
    // The last step's action targets SaveDataViewWizard, whose query rebuilds the wizard from the
    // JSON the client sends and inserts the resulting view.
    UxAction create = UxSaveDataViewWizardQueryMeta.createAction(context, schemaId);
    UxWizardLastStep lastStep = new UxWizardLastStep(captionAllDoneC, captionAllDoneI, create);

    // The validate action's query takes the active step index along with the same three JSON
    // values.
    UxAction validate = UxValidateDataViewWizardQueryMeta.createAction(context, schemaId);
    return new UxWizardDef(useCaseTitle, wizard.getProps(), stepsUI, lastStep, validate);
  }

  @Override
  protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply) {
    reply.withUseCase(queryContext.getUseCase(UxBuilderUseCaseName.CreateDataView, schemaId));
  }


}
