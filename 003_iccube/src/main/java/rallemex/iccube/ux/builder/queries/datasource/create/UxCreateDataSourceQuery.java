/*
 * Builds the definition of the create-data-source wizard that the client displays.
 * executeQueryForPersistentSchema creates a fresh UxBuilderCreateDataSourceWizard. setupWizardDef
 * turns each of its steps into a UI step, translates captions through the Babylon service, and
 * wires in a connection test, two save variants and a validation action. attachUseCase tags the
 * reply with the CreateDataSource use case for the same schema.
 */
package rallemex.iccube.ux.builder.queries.datasource.create;

import rallemex.iccube.builder.ux.meta.common.wizard.UxBuilderWizardStep;
import rallemex.iccube.builder.ux.meta.datasource.wizard.UxBuilderCreateDataSourceWizard;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.queries.datasource.conn.UxTestDataSourceConnectionExQueryMeta;
import rallemex.iccube.ux.builder.queries.wizarddef.UxWizardDef;
import rallemex.iccube.ux.builder.queries.wizarddef.UxWizardDefReplyPayload;
import rallemex.iccube.ux.builder.queries.wizarddef.UxWizardDefStep;
import rallemex.iccube.ux.builder.queries.wizarddef.UxWizardLastStep;
import rallemex.iccube.ux.builder.usecase.UxBuilderUseCaseName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxPayloadReply;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.util.ArrayList;
import java.util.List;

public class UxCreateDataSourceQuery extends UxSchemaBuilderQuery {
    public UxCreateDataSourceQuery(UxQueryMeta meta,
                                   OlapRequestId requestId,
                                   UxSchemaId schemaId) {
        super(meta, requestId, schemaId);
    }

    @Override
    protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) {
        UxBuilderCreateDataSourceWizard wizard = new UxBuilderCreateDataSourceWizard();
        // The wizard is new on every call, so the definition reflects the wizard's initial steps
        // and properties rather than any values already entered.
        UxWizardDef wizardDef = setupWizardDef(queryContext, wizard);
        return UxReply.success(new UxWizardDefReplyPayload(wizardDef));
    }

    private UxWizardDef setupWizardDef(UxQueryContext context, UxBuilderCreateDataSourceWizard wizard) {
        UxBabylonService babylon = context.getUxBabylonService();

        String useCaseTitle = babylon.translateUseCaseCaption(UxBuilderUseCaseName.CreateDataSource.name());
        List<UxWizardDefStep> stepsUI = new ArrayList<UxWizardDefStep>();
        for (UxBuilderWizardStep step : wizard.getSteps()) {
            stepsUI.add(setupWizardStepUI(context, step));
        }

        String captionAllDoneC = babylon.translate("wizard.createDataSource.allDoneC");
        String captionAllDoneI = babylon.translate("wizard.createDataSource.allDoneI");
        UxAction testConnection = UxTestDataSourceConnectionExQueryMeta.createAction(context, schemaId);
        // Both save actions target the same query and differ only in setupTables: false saves the
        // data source, while true saves and then navigates to table creation.
        UxAction create = UxSaveDataSourceWizardQueryMeta.createAction(context, schemaId, false);
        UxAction createAndSetupTable = UxSaveDataSourceWizardQueryMeta.createAction(context, schemaId, true);
        // The connection test is attached as a precondition of the last step, not as a step of its
        // own.
        UxWizardLastStep lastStep = new UxWizardLastStep(captionAllDoneC, captionAllDoneI, create, createAndSetupTable).withPreCondition(testConnection);

        // The validate action is passed beside the steps and targets
        // UxValidateDataSourceWizardQuery, which validates the step given as activeStep.
        UxAction validate = UxValidateDataSourceWizardQueryMeta.createAction(context, schemaId);
        return new UxWizardDef(useCaseTitle, wizard.getProps(), stepsUI, lastStep, validate);
    }

    @Override
    protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply) {
        // This is the same use case that UxCreateDataSourceQueryMeta.createAction attaches to the
        // action opening this query.
        reply.withUseCase(queryContext.getUseCase(UxBuilderUseCaseName.CreateDataSource, schemaId));
    }
}
