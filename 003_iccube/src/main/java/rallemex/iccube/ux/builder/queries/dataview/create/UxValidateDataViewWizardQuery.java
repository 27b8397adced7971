/*
 * Validates the create-data-view wizard at a given step without writing anything. Under a read of
 * the persistent schema it rebuilds the wizard from the client's JSON and active step, reads the
 * view type chosen in the first step and instantiates an empty view of that type. It answers with
 * the single step built on that view and a title made from the use case and the type caption. The
 * result is turned into a UxWizardDefValidation and returned as an action success. An unknown type
 * or a failed instantiation ends in a RuntimeException rather than an error reply.
 */
package rallemex.iccube.ux.builder.queries.dataview.create;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.builder.model.def.IOlapBuilderDataViewDef;
import rallemex.iccube.builder.ux.meta.UxBuilderMetaInfo;
import rallemex.iccube.builder.ux.meta.common.wizard.UxBuilderWizardStep;
import rallemex.iccube.builder.ux.meta.common.wizard.UxBuilderWizardValidation;
import rallemex.iccube.builder.ux.meta.dataview.UxBuilderDataViewType;
import rallemex.iccube.builder.ux.meta.dataview.wizard.UxBuilderCreateDataViewWizard;
import rallemex.iccube.builder.ux.meta.dataview.wizard.UxBuilderCreateDataViewWizardSteps;
import rallemex.iccube.builder.ux.meta.dataview.wizard.UxBuilderDataViewTypeForm;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.queries.dataview.modeltypes.UxBuilderDataViewTypeFormModelType;
import rallemex.iccube.ux.builder.queries.wizarddef.UxWizardDef;
import rallemex.iccube.ux.builder.queries.wizarddef.UxWizardDefValidation;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.usecase.UxBuilderUseCaseName;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.type.UxEnumValue;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxValidateDataViewWizardQuery extends UxSchemaBuilderQuery {

  private final Object props;
  private final Object stepDefs;
  private final Object stepModels;
  /**
   * Index of the step being validated; it goes into the wizard rebuild and is copied unchanged
   * into the validation result.
   */
  private final int activeStep;

  public UxValidateDataViewWizardQuery(UxQueryMeta meta, OlapRequestId requestId, UxSchemaId schemaId, @Nullable Object props, Object stepDefs, Object stepModels, int activeStep) {
    super(meta, requestId, schemaId);
    this.props = props;
    this.stepDefs = stepDefs;
    this.stepModels = stepModels;
    this.activeStep = activeStep;
  }

  @Override
  protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) {
    UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
    return service.readSchema(schemaId, -1, (lock, schema) -> {
      UxBuilderCreateDataViewWizard wizard = UxWizardDef.setupCreateDataViewWizardFromJson(queryContext, props, activeStep, stepDefs, stepModels);
      // Model type info is prepared after the wizard is rebuilt and before validation runs.
      setModelTypesSetupInfoForDataView(queryContext, lock, schema, true);

      UxBuilderWizardValidation validation = validate(queryContext, wizard, activeStep);

      UxWizardDefValidation validationUI = setupWizardValidationUI(queryContext, validation);

      return UxReply.actionSuccess(validationUI);
    });
  }

  /**
   * Only the first step's model is read, whatever activeStep is; activeStep is passed through to
   * the result and nothing else.
   */
  private UxBuilderWizardValidation validate(UxQueryContext queryContext, UxBuilderCreateDataViewWizard wizard, int activeStep) {
    List<UxBuilderWizardStep> steps = wizard.getSteps();
    // The cast expects the first step's model to be the view type form; another model type throws
    // ClassCastException, and an empty step list throws IndexOutOfBoundsException.
    UxBuilderDataViewTypeForm typeFORM = (UxBuilderDataViewTypeForm) steps.get(0).getModel();
    String viewType = typeFORM.getViewType();

    try {
      UxBuilderMetaInfo meta = queryContext.getBuilderMetaInfo();
      UxBuilderDataViewType dataViewType = meta.getDataViewType(viewType);
      if (dataViewType == null) {
        // A RuntimeException is not among the caught types below, so it leaves the method with
        // this message.
        throw new RuntimeException("unexpected missing view type [" + viewType + "]");
      }
      //instantiate new view
      IOlapBuilderDataViewDef view;
      // The view is created reflectively from the looked-up type, which is why the checked
      // reflection exceptions are caught below.
      view = dataViewType.newInstance();

      //setup wizard steps
      List<UxBuilderWizardStep> newSteps = new ArrayList<>();
      // The returned list holds exactly one step, built on the fresh view instance.
      newSteps.add(UxBuilderCreateDataViewWizardSteps.createView(view));

      UxBabylonService babylon = queryContext.getUxBabylonService();

      // The caption is looked up from the instantiated view's own class, wrapped in a new
      // UxBuilderDataViewType.
      UxEnumValue viewTypeE = UxBuilderDataViewTypeFormModelType.setupType(queryContext, new UxBuilderDataViewType(view.getClass()));
      String caption = viewTypeE.getCaption();

      String useCase = babylon.translateUseCaseCaption(UxBuilderUseCaseName.CreateDataView.name());
      // For a caption such as "Table" the title becomes the use-case caption followed by " :
      // Table"; a null or blank caption leaves the use-case caption alone.
      String type = CdStringUtils.isNotNullAndNotBlank(caption) ? " : " + caption : "";
      return new UxBuilderWizardValidation(activeStep, newSteps, useCase + type);
    } catch (InstantiationException | NoSuchMethodException | IllegalAccessException | InvocationTargetException ex) {
      // Reflection failures are logged to the builder logger with the type name and rethrown
      // unchecked, keeping the original exception as the cause.
      OlapLoggers.BUILDER.error("unexpected data-view type [" + viewType + "]", ex);
      throw new RuntimeException("unexpected data-view type [" + viewType + "]", ex);
    }
  }


}
