/*
 * Validates one step of the create-data-table wizard inside the schema service's readSchema
 * callback. The wizard is rebuilt from the JSON request values at the active step, and its data
 * source is resolved. When the first step is active and leading steps come before the typed ones,
 * that step chooses the data source. The reply then returns that data source's typed steps with a
 * title naming it. Otherwise, the data source's typed wizard validates the active step after the
 * index is shifted past the leading steps. Either result is turned into a UI validation payload.
 */
package rallemex.iccube.ux.builder.queries.datatable.create;

import rallemex.iccube.builder.model.def.IOlapBuilderDataSource;
import rallemex.iccube.builder.ux.meta.common.wizard.UxBuilderWizardStep;
import rallemex.iccube.builder.ux.meta.common.wizard.UxBuilderWizardValidation;
import rallemex.iccube.builder.ux.meta.datatable.wizard.UxBuilderCreateDataTableWizard;
import rallemex.iccube.builder.ux.meta.datatable.wizard.UxBuilderCreateTypedDataTableWizard;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderSchema;
import rallemex.iccube.ux.builder.model.UxBuilderSchemaLock;
import rallemex.iccube.ux.builder.queries.wizarddef.UxWizardDef;
import rallemex.iccube.ux.builder.queries.wizarddef.UxWizardDefValidation;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.usecase.UxBuilderUseCaseName;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxValidateDataTableWizardQuery extends UxSchemaBuilderQuery {
  private final Object props;
  private final Object stepDefs;
  private final Object stepModels;

  /**
   * This index counts every wizard step, including the leading ones. The typed wizard sees it
   * minus getTypedWizardStepsOffset.
   */
  private final int activeStep;

  public UxValidateDataTableWizardQuery(UxQueryMeta meta, OlapRequestId requestId, UxSchemaId schemaId, @Nullable Object props, Object stepDefs,
                                        Object stepModels, int activeStep) {
    super(meta, requestId, schemaId);
    this.props = props;
    this.stepDefs = stepDefs;
    this.stepModels = stepModels;

    this.activeStep = activeStep;
  }

  @Override
  protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) {
    final UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
    return service.readSchema(schemaId, -1, (lock, schema) -> {
      final UxBuilderCreateDataTableWizard wizard = UxWizardDef.setupCreateDataTableWizardFromJson(queryContext, props, activeStep,
                                                                                                   stepDefs, stepModels);

      setModelTypesSetupInfoForDataTable(queryContext, lock, schema, true);

      final UxBuilderWizardValidation validation = validate(queryContext, lock, schema, wizard);

      final UxWizardDefValidation validationUI = setupWizardValidationUI(queryContext, validation);

      return UxReply.actionSuccess(validationUI);
    });
  }

  private UxBuilderWizardValidation validate(UxQueryContext context, UxBuilderSchemaLock lock, UxBuilderSchema schema,
                                             UxBuilderCreateDataTableWizard wizard) {

    final IOlapBuilderDataSource dataSource = setupCreateDataTableWizardDataSourceFromUI(context, lock, schema, wizard);

    // With offset 1, step 0 is the data-source step, and step 2 is checked as typed step 1. With
    // offset 0, step 0 goes straight to typed validation.
    if (activeStep == 0 && wizard.getTypedWizardStepsOffset() > 0) {
      return validateDataSourceName(context, wizard, dataSource);
    }

    return validateTypedDataSource(context, wizard, dataSource);
  }

  private UxBuilderWizardValidation validateDataSourceName(UxQueryContext context, UxBuilderCreateDataTableWizard wizard,
                                                           IOlapBuilderDataSource dataSource) {

    // The typed steps come from a new typed wizard for the chosen data source, not from the UI's
    // step values, so the UI receives that data source's own step list.
    final UxBuilderCreateTypedDataTableWizard typedWizard = dataSource.setupCreateDataTableWizard();

    final List<UxBuilderWizardStep> newSteps = typedWizard.getSteps();

    final UxBabylonService babylon = context.getUxBabylonService();

    final String useCase = babylon.translateUseCaseCaption(UxBuilderUseCaseName.CreateDataTable.name());
    // A data source sales gives the title "<caption> : sales".
    final String dataSourceName = " : " + dataSource.getName();

    return new UxBuilderWizardValidation(activeStep, newSteps, useCase + dataSourceName);

  }

  private UxBuilderWizardValidation validateTypedDataSource(UxQueryContext context, UxBuilderCreateDataTableWizard wizard,
                                                            IOlapBuilderDataSource dataSource) {
    final UxBuilderCreateTypedDataTableWizard typedWizard = dataSource.setupCreateDataTableWizard();

    final List<UxBuilderWizardStep> typedWizardSteps = wizard.getTypedWizardSteps();
    // The UI's filled-in steps are installed first, so validation checks the user's values rather
    // than the defaults.
    typedWizard.setSteps(typedWizardSteps);

    // -- exclude offset
    final UxBuilderWizardValidation validation = typedWizard.validate(context.asRuntimeContext(), activeStep - wizard.getTypedWizardStepsOffset());

    // The typed result is indexed from the typed wizard, but the reply reports the outer
    // activeStep so the UI stays on the step it sent.
    return new UxBuilderWizardValidation(activeStep, validation.getSteps());
  }
}
