/*
 * Applies the create-dimension wizard to a persistent schema. The wizard is rebuilt from the
 * props, step definitions and step models sent by the client, and its output definitions are split
 * into dimensions and facts and inserted into the schema. When the wizard reports
 * CREATED_AS_NOT_MAPPED_LINK, each new dimension is linked as NOT_MAPPED to every facts measure
 * group. The schema is then saved with a log message that sums up the additions. The reply
 * navigates to the new dimension, the semantic layer or the measures view, or returns a translated
 * status, depending on how many dimensions and facts were created.
 */
package rallemex.iccube.ux.builder.queries.dimension;

import rallemex.common.collection.CdCollections;
import rallemex.iccube.builder.datasource.facts.OlapBuilderFacts;
import rallemex.iccube.builder.model.def.IOlapBuilderDimensionDef;
import rallemex.iccube.builder.model.def.IOlapBuilderNamedDef;
import rallemex.iccube.builder.model.def.OlapBuilderDataViewLinksType;
import rallemex.iccube.builder.model.impl.OlapBuilderDataViewLinks;
import rallemex.iccube.builder.ux.meta.dimension.wizard.UxBuilderCreateDimensionWizard;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.UxActionContinuationKind;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderDimensionUniqueName;
import rallemex.iccube.ux.builder.model.UxBuilderSchema;
import rallemex.iccube.ux.builder.model.UxBuilderSchemaLock;
import rallemex.iccube.ux.builder.model.UxSchemaInfoR;
import rallemex.iccube.ux.builder.queries.wizarddef.UxWizardDef;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.usecase.UxBuilderUseCaseName;
import rallemex.iccube.ux.common.action.UxActionContinuation;
import rallemex.iccube.ux.common.action.UxActionStatus;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.usecase.UxUseCase;

import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Nullable;

public class UxSaveDimensionWizardQuery extends UxSchemaBuilderQuery
{
 private final Object props;
 private final Object stepDefs;
 private final Object stepModels;

 public UxSaveDimensionWizardQuery(UxQueryMeta meta, OlapRequestId requestId, UxSchemaId schemaId, @Nullable Object props, Object stepDefs, Object stepModels)
 {
  super(meta, requestId, schemaId);
  this.props = props;
  this.stepDefs = stepDefs;
  this.stepModels = stepModels;
 }

 @Override
 protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext)
 {
  UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
  // This value is passed as the revision number to writeSchema; setupCreateDimensionWizardFromJson
  // below also receives -1 in the position where the validate query passes the active step.
  int revNumber = -1;
  return service.writeSchema(schemaId, revNumber, (lock, schema) ->
  {
   UxSchemaInfoR info = schema.getSchemaInfoR(lock, queryContext);
   UxBuilderCreateDimensionWizard wizard = UxWizardDef.setupCreateDimensionWizardFromJson(queryContext, lock, schema, props, -1, stepDefs, stepModels);
   List<IOlapBuilderNamedDef> persistentList = wizard.getModelFromUi(info, queryContext.getUxBabylonService());
   // An empty wizard output stops here with the translated NoDimensionToAdd status, before
   // anything is inserted or saved.
   if (persistentList.isEmpty())
   {
    return UxReply.actionSuccess(new UxActionStatus(queryContext.getUxBabylonService().translate("NoDimensionToAdd")));
   }
   // dimension
   List<IOlapBuilderDimensionDef> dimensions = persistentList.stream()
    .filter(p -> p instanceof IOlapBuilderDimensionDef)
    .map(p -> (IOlapBuilderDimensionDef) p)
    .collect(Collectors.toList());
   schema.insertDimensions(lock, dimensions);
   // facts/measureGroups
   List<OlapBuilderFacts> facts = persistentList.stream()
    .filter(p -> p instanceof OlapBuilderFacts)
    .map(p -> (OlapBuilderFacts) p)
    .collect(Collectors.toList());
   schema.insertMeasureGroups(lock, facts);
   // Link failures are logged inside this call and do not stop the save that follows.
   setupDimFactsLinks(lock, schema, wizard, dimensions);
   String operation = getLogMessage(dimensions, facts);
   service.saveSchemaDef(queryContext.getUserName(), lock, schema, operation);
   // The reply is chosen in this order: exactly one dimension navigates to that dimension's use
   // case; several dimensions go to the semantic layer; with no dimensions, more than one facts
   // goes to the measures view; any other case returns the NoDimensionToAdd status.
   if (dimensions.size() == 1)
   {
    IOlapBuilderDimensionDef singleDimension = dimensions.get(0);
    UxUseCase continuation = UxDimensionQueryMeta.createUseCase(
     queryContext, schemaId, null,
     UxBuilderDimensionUniqueName.create(singleDimension),
     singleDimension.withCreateHierarchy()
    );
    return UxReply.actionSuccess(new UxActionContinuation(UxActionContinuationKind.NAVIGATE, continuation));
   }
   if (dimensions.size() > 1)
   {
    return UxReply.actionSuccess(new UxActionContinuation(UxActionContinuationKind.NAVIGATE, queryContext.getUseCase(UxBuilderUseCaseName.SemanticLayer, schemaId)));
   }
   if (facts.size() > 1)
   {
    return UxReply.actionSuccess(new UxActionContinuation(UxActionContinuationKind.NAVIGATE, queryContext.getUseCase(UxBuilderUseCaseName.Measures, schemaId)));
   }
   return UxReply.actionSuccess(new UxActionStatus(queryContext.getUxBabylonService().translate("NoDimensionToAdd")));
  });
 }

 /**
  * Only CREATED_AS_NOT_MAPPED_LINK triggers linking. Any RuntimeException is logged to the builder
  * logger and not rethrown, so the caller goes on to save the schema.
  */
 private void setupDimFactsLinks(UxBuilderSchemaLock lock, UxBuilderSchema schema, UxBuilderCreateDimensionWizard wizard, List<IOlapBuilderDimensionDef> dimensions)
 {
  try
  {
   UxBuilderCreateDimensionWizard.WizardCreatedDimStatusEnum createMode = wizard.getCreatedDimStatus();
   if (createMode == UxBuilderCreateDimensionWizard.WizardCreatedDimStatusEnum.CREATED_AS_NOT_MAPPED_LINK)
   {
    for (IOlapBuilderDimensionDef dimension : dimensions)
    {
     setupDimFactsLinks_NOT_MAPPED(lock, schema, dimension);
    }
   }
  }
  catch (RuntimeException ex)
  {
   OlapLoggers.BUILDER.error("[dimension] could not set the dimension/facts links", ex);
  }
 }

 // links the dimension as NOT_MAPPED to every facts measure group of the schema
 private void setupDimFactsLinks_NOT_MAPPED(UxBuilderSchemaLock lock, UxBuilderSchema schema, IOlapBuilderDimensionDef dimension)
 {
  // Measure groups that are not OlapBuilderFacts are skipped, and each facts group gets its own
  // new links object.
  schema.forEachMeasureGroups(lock, reference ->
  {
   if (reference.measureGroup instanceof OlapBuilderFacts)
   {
    OlapBuilderFacts facts = (OlapBuilderFacts) reference.measureGroup;
    facts.addLink(dimension, new OlapBuilderDataViewLinks(OlapBuilderDataViewLinksType.NOT_MAPPED));
   }
  });
 }

 /**
  * Builds the text for the save log. For example, one dimension Geo and one facts Sales give "add
  * dimension: Geo, add facts: Sales". Lists of several use CdCollections.toString, and no
  * dimensions and no facts give n/a.
  */
 private String getLogMessage(List<IOlapBuilderDimensionDef> dimensions, List<OlapBuilderFacts> facts)
 {
  String message = "";
  if (dimensions.size() == 1)
  {
   message = "add dimension: " + dimensions.get(0).getName();
  }
  else if (!dimensions.isEmpty())
  {
   message = "add dimensions : " + CdCollections.toString(dimensions, "");
  }
  if (facts.size() == 1)
  {
   // The comma separator is added only when a dimension part has already been written.
   message = message + (message.equals("") ? "" : ", ") + "add facts: " + facts.get(0).getName();
  }
  else if (!facts.isEmpty())
  {
   message = message + (message.equals("") ? "" : ", ") + "add facts : " + CdCollections.toString(facts, "");
  }
  if (message.equals(""))
  {
   message = "n/a";
  }
  return message;
 }
}
