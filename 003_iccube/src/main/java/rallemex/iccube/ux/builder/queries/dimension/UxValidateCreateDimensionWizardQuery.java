/*
 * Validates the create-dimension wizard at its current step against a persistent schema without
 * writing it. Inside a readSchema callback, the wizard is rebuilt from the client's props, step
 * definitions, step models and active step. It is then validated with the schema info and a
 * caption formatter, and the result is turned into a UI validation reply.
 */
package rallemex.iccube.ux.builder.queries.dimension;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.builder.model.def.IOlapBuilderDimensionDef;
import rallemex.iccube.builder.ux.meta.common.wizard.UxBuilderWizardValidation;
import rallemex.iccube.builder.ux.meta.dimension.UxBuilderDimensionType;
import rallemex.iccube.builder.ux.meta.dimension.wizard.UxBuilderCreateDimensionWizard;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxSchemaInfoR;
import rallemex.iccube.ux.builder.queries.dimension.modeltypes.UxBuilderDimensionTypeSelectorFormModelType;
import rallemex.iccube.ux.builder.queries.wizarddef.UxWizardDef;
import rallemex.iccube.ux.builder.queries.wizarddef.UxWizardDefValidation;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.usecase.UxBuilderUseCaseName;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.type.UxEnumValue;
import rallemex.iccube.ux.processor.UxBabylonService;

import org.jetbrains.annotations.Nullable;

public class UxValidateCreateDimensionWizardQuery extends UxSchemaBuilderQuery
{
 private final Object props;
 private final Object stepDefs;
 private final Object stepModels;
 private final int activeStep;

 public UxValidateCreateDimensionWizardQuery(UxQueryMeta meta, OlapRequestId requestId, UxSchemaId schemaId, @Nullable Object props, Object stepDefs, Object stepModels, int activeStep)
 {
  super(meta, requestId, schemaId);
  this.props = props;
  this.stepDefs = stepDefs;
  this.stepModels = stepModels;
  this.activeStep = activeStep;
 }

 @Override
 protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext)
 {
  UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
  // Read-only access with -1 as the revision number, the same value the save wizard query passes.
  return service.readSchema(schemaId, -1, (lock, schema) ->
  {
   UxBuilderCreateDimensionWizard wizard = UxWizardDef.setupCreateDimensionWizardFromJson(queryContext, lock, schema, props, activeStep, stepDefs, stepModels);
   OlapRuntimeContext context = queryContext.asRuntimeContext();
   UxSchemaInfoR infoR = schema.getSchemaInfoR(lock, queryContext);
   UxBabylonService babylon = queryContext.getUxBabylonService();
   // The lambda's activeStep is the argument supplied by validate, and it shadows the field of the
   // same name.
   UxBuilderWizardValidation validation = wizard.validate(context, babylon, infoR, activeStep,
    (activeStep, dimension) ->
    {
     // format subStep
     if (activeStep == 0)
     {
      // For step 0 the caption is the translated CreateDimension use-case caption, followed by " :
      // " and the type caption derived from the dimension's class. For example, a type caption
      // Time gives "<use case caption> : Time", and a blank caption leaves only the use-case
      // caption.
      Class<? extends IOlapBuilderDimensionDef> clazz = dimension.getClass();
      UxEnumValue viewTypeE = UxBuilderDimensionTypeSelectorFormModelType.setupType(
       queryContext, new UxBuilderDimensionType(clazz.getSimpleName(), clazz.getName())
      );
      String caption = viewTypeE.getCaption();
      String useCase = babylon.translateUseCaseCaption(UxBuilderUseCaseName.CreateDimension.name());
      String type = CdStringUtils.isNotNullAndNotBlank(caption) ? " : " + caption : "";
      return useCase + type;
     }
     else
     {
      return null;
     }
    }
   );
   // This is set after validation and before setupWizardValidationUI, so the predicate, true only
   // for NAME_WRITE, is in place while the validation UI is built.
   queryContext
    .setModelTypeSetupInfo(name ->
     "NAME_WRITE".equals(name)
    );
   UxWizardDefValidation validationUI = setupWizardValidationUI(queryContext, lock, schema, validation);
   return UxReply.actionSuccess(validationUI);
  });
 }
}
