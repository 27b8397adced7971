/*
 * Adds a new hierarchy to an existing dimension from a UI model. The model must not be persistent
 * yet. Inside a schema write for the model's revision number, it converts the model to a server
 * hierarchy definition and rejects a name already used in the dimension. It then adds the
 * hierarchy, saves the schema, and replies with a navigation to the new hierarchy's page.
 */
package rallemex.iccube.ux.builder.queries.hierarchy;

import rallemex.common.exception.CdError;
import rallemex.iccube.builder.errors.OlapBuilderErrorCode;
import rallemex.iccube.builder.errors.OlapBuilderErrorException;
import rallemex.iccube.builder.model.def.IOlapBuilderDimensionDef;
import rallemex.iccube.builder.model.def.IOlapBuilderHierarchyDef;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.UxActionContinuationKind;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderDimensionUniqueName;
import rallemex.iccube.ux.builder.model.UxBuilderHierarchyUniqueName;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.action.UxActionContinuation;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.model.UxModel;
import rallemex.iccube.ux.common.model.UxModelConverter;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.usecase.UxUseCase;

public class UxSaveHierarchyExQuery extends UxSchemaBuilderQuery {
  /**
   * Dimension that receives the hierarchy, from the "dimensionName" parameter.
   */
  private final UxBuilderDimensionUniqueName dimensionName;
  /**
   * UI model of the hierarchy to create, from the "model" parameter.
   */
  private final UxModel model;

  // region Construction

  public UxSaveHierarchyExQuery(UxQueryMeta meta, OlapRequestId requestId, UxSchemaId schemaId, UxBuilderDimensionUniqueName dimensionName, UxModel model) {
    super(meta, requestId, schemaId);

    this.dimensionName = dimensionName;
    this.model = model;
  }

  // endregion

  @Override
  protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) throws UxBuilderSchemaServiceException {
    // Creation only accepts a model that is not yet persistent; persistent models are edited
    // through UxSaveHierarchyQuery instead.
    if (model.isPersistent())
      throw new UxBuilderSchemaServiceException(CdError.create(UxErrorCode.BUILDER_MODEL_PERSISTENT));

    final UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
    return service.writeSchema(
      schemaId, model.getRevNumber(), (lock, schema) -> {
        final UxModelConverter converter = queryContext.getUxModelConverterFromUiModel(model);

        // The converter returns a generic server model, which is cast here to a hierarchy
        // definition.
        final IOlapBuilderHierarchyDef hierarchy = (IOlapBuilderHierarchyDef) converter.convertToServerModel(queryContext, model);
        final IOlapBuilderDimensionDef existingDimension = schema.getExistingDimension(lock, this.dimensionName);
        // The name check comes before addHierarchyForUX, so a duplicate name throws and the
        // hierarchy is never added.
        if (existingDimension.getHierarchy(hierarchy.getName()) != null)
          throw new OlapBuilderErrorException(OlapBuilderErrorCode.HIERARCHY_NAME_DUPLICATED, hierarchy.getName());

        existingDimension.addHierarchyForUX(hierarchy);
        // The unique name is built after the add, from the dimension and the converted hierarchy.
        final UxBuilderHierarchyUniqueName hierarchyName = UxBuilderHierarchyUniqueName.create(existingDimension, hierarchy);

        // Saves under the user's name with a log text such as "add hierarchy: " followed by the
        // unique name.
        service.saveSchemaDef(queryContext.getUserName(), lock, schema, "add hierarchy: " + hierarchyName.asString());
        // No previous name is passed; the full action setup applies, and create-level follows the
        // hierarchy's withCreateLevel.
        final UxUseCase hierarchyUC = UxHierarchyQueryMeta.createUseCase(queryContext, this.schemaId, null, hierarchyName, hierarchy.withCreateLevel());
        return UxReply.actionSuccess(new UxActionContinuation(UxActionContinuationKind.NAVIGATE, hierarchyUC));
      }
    );
  }
}
