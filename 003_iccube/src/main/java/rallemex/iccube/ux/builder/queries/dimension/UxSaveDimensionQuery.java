/*
 * Saves edits to one existing dimension of a persistent schema from a UI model. The expected
 * dimension unique name and the UI model are stored at construction. Execution converts the model
 * to a server dimension inside the schema service's write callback and checks its UUID against the
 * expected one. It then either renames and updates the existing definition, or only updates it,
 * and saves the schema with a log operation. A rename replies with a navigate continuation to the
 * renamed dimension; a plain edit replies with no continuation.
 */
package rallemex.iccube.ux.builder.queries.dimension;

import rallemex.common.exception.CdError;
import rallemex.iccube.builder.model.def.IOlapBuilderDimensionDef;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.UxActionContinuationKind;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderDimensionUniqueName;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.action.UxActionContinuation;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.model.UxModel;
import rallemex.iccube.ux.common.model.UxModelConverter;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.reply.UxReply;

import java.io.Serializable;

public class UxSaveDimensionQuery extends UxSchemaBuilderQuery
{
 private final UxBuilderDimensionUniqueName dimensionName;
 private final UxModel model;

 public UxSaveDimensionQuery(UxQueryMeta meta, OlapRequestId requestId, UxSchemaId schemaId, UxBuilderDimensionUniqueName dimensionName, UxModel model)
 {
  super(meta, requestId, schemaId);
  this.dimensionName = dimensionName;
  this.model = model;
 }

 @Override
 protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) throws UxBuilderSchemaServiceException
 {
  // This check runs before any schema write starts: a model that is not persistent fails with
  // BUILDER_MODEL_NOT_PERSISTENT.
  if (!model.isPersistent())
  {
   throw new UxBuilderSchemaServiceException(CdError.create(UxErrorCode.BUILDER_MODEL_NOT_PERSISTENT));
  }
  UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
  // The model's revision number goes to writeSchema together with the callback, and the lock and
  // schema that the callback receives are passed to each schema and service call below.
  return service.writeSchema(schemaId, model.getRevNumber(), (lock, schema) ->
  {
   // This is installed on the context before the converter is fetched and run, so the conversion,
   // which takes this context, sees a predicate that is true only for NAME_WRITE.
   queryContext
    .setModelTypeSetupInfo(name ->
     "NAME_WRITE".equals(name)
    );
   UxModelConverter converter = queryContext.getUxModelConverterFromUiModel(model);
   IOlapBuilderDimensionDef dimension = (IOlapBuilderDimensionDef) converter.convertToServerModel(queryContext, model);
   // The converted dimension must carry the UUID named by the request; otherwise the call fails
   // with BUILDER_MODEL_UUID_MISMATCH, with the expected UUID first and the converted UUID second
   // as parameters.
   if (!dimension.getUUID().equals(dimensionName.asUUID()))
   {
    Serializable[] params = {dimensionName.asUUID(), dimension.getUUID()};
    throw new UxBuilderSchemaServiceException(CdError.create(UxErrorCode.BUILDER_MODEL_UUID_MISMATCH, params));
   }
   UxActionContinuation continuation;
   String operation;
   // A model name that differs from the request's name means a rename: for example, request name
   // Geo and model name Region rename Geo to Region before the converted fields are applied to the
   // existing definition.
   if (!dimensionName.getDimensionName().equals(dimension.getName()))
   {
    // rename
    IOlapBuilderDimensionDef existingDimension = schema.renameDimension(lock, dimensionName, dimension.getName());
    converter.update(existingDimension, dimension);
    // The navigate target is built from the renamed definition, so it uses the new unique name and
    // not the one in the request.
    continuation = new UxActionContinuation(
     UxActionContinuationKind.NAVIGATE,
     UxDimensionQueryMeta.createUseCase(
      queryContext, schemaId, null,
      UxBuilderDimensionUniqueName.create(existingDimension),
      existingDimension.withCreateHierarchy()
     )
    );
    operation = "rename/edit dimension: " + dimensionName.asString() + " into: " + dimension.getName();
   }
   else
   {
    // edit only
    IOlapBuilderDimensionDef existingDimension = schema.getExistingDimension(lock, dimensionName);
    converter.update(existingDimension, dimension);
    continuation = null;
    operation = "edit dimension: " + dimensionName.asString();
   }
   service.saveSchemaDef(queryContext.getUserName(), lock, schema, operation);
   return UxReply.actionSuccess(continuation);
  });
 }
}
