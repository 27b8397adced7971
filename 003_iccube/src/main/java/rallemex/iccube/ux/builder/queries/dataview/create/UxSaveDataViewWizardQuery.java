/*
 * Saves the view produced by the create-data-view wizard. Under a write of the persistent schema
 * it rebuilds the wizard from the client's JSON props, step definitions and step models, then
 * takes the view built from the UI. It compiles that view through UxSaveDataViewQuery, resolves
 * its columns best effort and inserts it into the schema. The schema definition is then saved with
 * a message naming the view, and the reply navigates to the DataViews use case.
 */
package rallemex.iccube.ux.builder.queries.dataview.create;

import rallemex.iccube.builder.OlapBuilderSchemaMain;
import rallemex.iccube.builder.errors.OlapBuilderErrorCode;
import rallemex.iccube.builder.errors.OlapBuilderErrorManager;
import rallemex.iccube.builder.model.def.IOlapBuilderDataViewDef;
import rallemex.iccube.builder.ux.meta.dataview.wizard.UxBuilderCreateDataViewWizard;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.UxActionContinuationKind;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.queries.dataview.UxSaveDataViewQuery;
import rallemex.iccube.ux.builder.queries.wizarddef.UxWizardDef;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.usecase.UxBuilderUseCaseName;
import rallemex.iccube.ux.common.action.UxActionContinuation;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;

import org.jetbrains.annotations.Nullable;

public class UxSaveDataViewWizardQuery extends UxSchemaBuilderQuery {

  /**
   * Raw request values handed unchanged to the wizard rebuild; props may be null.
   */
  private final Object props;
  private final Object stepDefs;
  private final Object stepModels;

  public UxSaveDataViewWizardQuery(UxQueryMeta meta, OlapRequestId requestId, UxSchemaId schemaId, @Nullable Object props, Object stepDefs, Object stepModels) {
    super(meta, requestId, schemaId);
    this.props = props;
    this.stepDefs = stepDefs;
    this.stepModels = stepModels;
  }

  @Override
  protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) {
    UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
    int revNumber = -1;
    return service.writeSchema(schemaId, revNumber, (lock, schema) -> {
      // Rebuilds the wizard with -1 as the active step, whereas validation passes the client's
      // step index.
      UxBuilderCreateDataViewWizard wizard = UxWizardDef.setupCreateDataViewWizardFromJson(queryContext, props, -1, stepDefs, stepModels);
      OlapBuilderErrorManager errorManager = new OlapBuilderErrorManager(true);
      setModelTypesSetupInfoForDataView(queryContext, lock, schema, true);

      IOlapBuilderDataViewDef createdView = wizard.getCreatedViewFromUI();
      if (createdView != null) {
        // A non-null reply from compile is returned at once, so nothing is inserted and the schema
        // is not saved.
        UxReply error = UxSaveDataViewQuery.compile(queryContext, lock, schema, null, createdView);
        if (error != null) return error;

        // Columns are resolved against the locked schema definition before the view is inserted.
        OlapBuilderSchemaMain.solveViewsColumnsBestEffortUI(false, schema.getDefinition(lock), createdView);

        schema.insertDataView(lock, createdView);
      } else {
        // When the wizard yields no view, an error is recorded and execution falls through to the
        // save and navigation below; the save message then reads "add view: n/a".
        errorManager.addError(OlapBuilderErrorCode.UNEXPECTED_ERROR, "missing wizard view");
      }

      // Saves under the requesting user's name; a view named Sales gives the message "add view:
      // Sales".
      service.saveSchemaDef(queryContext.getUserName(), lock, schema, "add view: " + (createdView != null ? createdView.getName() : "n/a"));
      // On success the client is sent to the DataViews use case of the same schema.
      UxActionContinuation continuation = new UxActionContinuation(UxActionContinuationKind.NAVIGATE, queryContext.getUseCase(UxBuilderUseCaseName.DataViews, schemaId));
      return UxReply.actionSuccess(continuation);
    });
  }

}
