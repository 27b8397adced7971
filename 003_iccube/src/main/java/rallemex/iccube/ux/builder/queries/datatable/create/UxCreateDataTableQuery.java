/*
 * Builds the definition of the create-data-table wizard for a schema, inside the persistent schema
 * service's readSchema callback. The target data source is the named one when a name was
 * requested, otherwise the schema's only data source, and a schema with no data sources is
 * rejected. The data source's wizard supplies the steps, which become a UI wizard definition. Its
 * last step posts to the save query and its validation action posts to the validate query. The
 * attached use case carries the data-source name when one was requested, so following it reopens
 * the wizard on that same data source.
 */
package rallemex.iccube.ux.builder.queries.datatable.create;

import rallemex.common.exception.CdError;
import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.builder.model.def.IOlapBuilderDataSource;
import rallemex.iccube.builder.ux.meta.common.wizard.UxBuilderWizardStep;
import rallemex.iccube.builder.ux.meta.datatable.wizard.UxBuilderCreateDataTableWizard;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.queries.wizarddef.UxWizardDef;
import rallemex.iccube.ux.builder.queries.wizarddef.UxWizardDefReplyPayload;
import rallemex.iccube.ux.builder.queries.wizarddef.UxWizardDefStep;
import rallemex.iccube.ux.builder.queries.wizarddef.UxWizardLastStep;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.builder.usecase.UxBuilderUseCaseName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.reply.UxPayloadReply;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxCreateDataTableQuery extends UxSchemaBuilderQuery {
  /**
   * Taken from the request's "dataSource" parameter. When null or blank, the schema's only data
   * source is used instead of a lookup by name.
   */
  @Nullable
  private final String dataSourceName;

  public UxCreateDataTableQuery(UxQueryMeta meta, OlapRequestId requestId, UxSchemaId schemaId, @Nullable String dataSourceName) {
    super(meta, requestId, schemaId);
    this.dataSourceName = dataSourceName;
  }

  @Override
  protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) {
    final UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
    // Every schema access goes through this callback with the lock it receives, and the reply the
    // callback returns becomes the query's reply.
    return service.readSchema(schemaId, -1, (lock, schema) -> {
      final IOlapBuilderDataSource dataSource;
      if (!CdStringUtils.isNullOrBlank(dataSourceName)) {
        dataSource = schema.getDataSource(lock, dataSourceName);
        // A name that matches no data source fails with BUILDER_DS_WIZARD_ERROR, and the message
        // quotes the name. There is no fallback to another data source.
        if (dataSource == null) {
          throw new UxBuilderSchemaServiceException(CdError.create(UxErrorCode.BUILDER_DS_WIZARD_ERROR,
                                                                   "missing data source [" + dataSourceName + "]"));
        }
      } else {
        dataSource = schema.getOnlyDataSource(lock);
      }

      int dataSourceCount = schema.getDataSourceCount(lock);
      if (dataSourceCount == 0) {
        throw new UxBuilderSchemaServiceException(CdError.create(UxErrorCode.BUILDER_DS_WIZARD_ERROR,
                                                                 queryContext.getUxBabylonService().translate("createDataTableNoDataSource")));
      }

      // The save and validate queries make this same call with true before they work with their
      // wizard.
      setModelTypesSetupInfoForDataTable(queryContext, lock, schema, true);

      final UxBuilderCreateDataTableWizard wizard = UxBuilderCreateDataTableWizard.create(dataSource);

      final UxWizardDef wizardDef = setupWizardDef(queryContext, wizard);
      final UxWizardDefReplyPayload payload = new UxWizardDefReplyPayload(wizardDef);
      return UxReply.success(payload);
    });
  }

  /**
   * The title is the translated CreateDataTable caption, plus " ( name )" when the wizard's data
   * source name is not blank: for data source sales it becomes "<caption> ( sales )". Each wizard
   * step becomes one UI step, in the order getSteps returns them.
   */
  private UxWizardDef setupWizardDef(UxQueryContext context, UxBuilderCreateDataTableWizard wizard) {
    final UxBabylonService babylon = context.getUxBabylonService();

    final String dsName = wizard.getDataSourceName();
    String useCaseTitle = babylon.translateUseCaseCaption(UxBuilderUseCaseName.CreateDataTable.name());
    if (CdStringUtils.isNotNullAndNotBlank(dsName)) {
      useCaseTitle += " ( " + dsName + " )";
    }

    final List<UxWizardDefStep> stepsUI = new ArrayList<>();
    for (UxBuilderWizardStep step : wizard.getSteps()) {
      stepsUI.add(setupWizardStepUI(context, step));
    }

    final String captionAllDoneC = babylon.translate("wizard.createDataTable.allDoneC");
    final String captionAllDoneI = babylon.translate("wizard.createDataTable.allDoneI");

    // The save action is built from the schema id alone. The wizard state comes back as the props,
    // stepDefs and stepModels parameters that UxSaveDataTableWizardQueryMeta declares.
    final UxAction create = UxSaveDataTableWizardQueryMeta.createAction(context, schemaId);

    final UxWizardLastStep lastStep = new UxWizardLastStep(captionAllDoneC, captionAllDoneI, create);

    // The UI uses this action to check steps; it posts to UxValidateDataTableWizardQuery.
    final UxAction validate = UxValidateDataTableWizardQueryMeta.createAction(context, schemaId);

    return new UxWizardDef(useCaseTitle, wizard.getProps(), stepsUI, lastStep, validate);
  }

  @Override
  protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply) {
    // With a name, the use case URL includes the dataSource parameter, so running it parses back
    // into this query for the same data source. Without a name, the generic CreateDataTable use
    // case is used.
    if (!CdStringUtils.isNullOrBlank(dataSourceName)) {
      reply.withUseCase(UxCreateDataTableQueryMeta.createUseCaseForDataSource(queryContext, schemaId, dataSourceName));
    } else {
      reply.withUseCase(queryContext.getUseCase(UxBuilderUseCaseName.CreateDataTable, schemaId));
    }
  }
}
