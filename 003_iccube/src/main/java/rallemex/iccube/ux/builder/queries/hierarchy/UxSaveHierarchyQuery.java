/*
 * Saves edits to an existing hierarchy from a UI model, renaming it when the model's name differs.
 * The model must be persistent and its UUID must match the hierarchy in the request. All work runs
 * inside a schema write for the model's revision number. A rename replies with a navigation to the
 * renamed hierarchy; a plain edit replies with no continuation.
 */
package rallemex.iccube.ux.builder.queries.hierarchy;

import rallemex.common.exception.CdError;
import rallemex.iccube.builder.model.def.IOlapBuilderHierarchyDef;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.UxActionContinuationKind;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderHierarchyReference;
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

public class UxSaveHierarchyQuery extends UxSchemaBuilderQuery {
  /**
   * Unique name of the hierarchy as the request named it; its plain name is compared with the
   * model's name to detect a rename.
   */
  private final UxBuilderHierarchyUniqueName hierarchyName;
  private final UxModel model;

  // region Construction

  public UxSaveHierarchyQuery(UxQueryMeta meta, OlapRequestId requestId, UxSchemaId schemaId, UxBuilderHierarchyUniqueName hierarchyName, UxModel model) {
    super(meta, requestId, schemaId);

    this.hierarchyName = hierarchyName;
    this.model = model;
  }

  // endregion

  @Override
  protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) throws UxBuilderSchemaServiceException {
    // Only persistent models are accepted here; new hierarchies go through UxSaveHierarchyExQuery.
    if (!this.model.isPersistent())
      throw new UxBuilderSchemaServiceException(CdError.create(UxErrorCode.BUILDER_MODEL_NOT_PERSISTENT));

    final UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
    return service.writeSchema(
      schemaId, model.getRevNumber(), (lock, schema) -> {
        // The type-setup predicate (true only for "NAME_WRITE") is set on the context before the
        // converter is obtained and used.
        queryContext.setModelTypeSetupInfo(type -> "NAME_WRITE".equals(type));
        final UxModelConverter converter = queryContext.getUxModelConverterFromUiModel(model);

        final IOlapBuilderHierarchyDef hierarchy = (IOlapBuilderHierarchyDef) converter.convertToServerModel(queryContext, model);
        // Rejects a model converted for a different hierarchy; the error carries the expected and
        // the actual UUID.
        if (!hierarchy.getUUID().equals(this.hierarchyName.asUUID()))
          throw new UxBuilderSchemaServiceException(CdError.create(UxErrorCode.BUILDER_MODEL_UUID_MISMATCH, this.hierarchyName.asUUID(), hierarchy.getUUID()));

        final UxActionContinuation continuation;
        final String operation;
        // A rename is detected by comparing names: a request for "Geo" with a model named "Region"
        // takes this branch.
        if (this.hierarchyName.getHierarchyName().equals(hierarchy.getName()) == false) {
          // The schema renames first, then the model's content is applied to the renamed hierarchy
          // it returns.
          final UxBuilderHierarchyReference existingHierarchy = schema.renameHierarchy(lock, this.hierarchyName, hierarchy.getName());
          converter.update(existingHierarchy.hierarchy, hierarchy);
          // Navigation uses the unique name rebuilt from the renamed dimension and hierarchy,
          // because the request's name now points to the old name.
          continuation = new UxActionContinuation(
            UxActionContinuationKind.NAVIGATE, UxHierarchyQueryMeta.createUseCase(
            queryContext, this.schemaId, null, UxBuilderHierarchyUniqueName.create(existingHierarchy.dimension, existingHierarchy.hierarchy), hierarchy.withCreateLevel()
          )
          );
          operation = "rename/edit hierarchy: " + this.hierarchyName.asString() + " into: " + hierarchy.getName();
        }
        else {
          // Without a rename, the existing hierarchy is looked up by the request's unique name and
          // updated in place.
          final UxBuilderHierarchyReference existingHierarchy = schema.getExistingHierarchy(lock, this.hierarchyName);
          converter.update(existingHierarchy.hierarchy, hierarchy);
          // A plain edit needs no navigation, so the reply carries a null continuation.
          continuation = null;
          operation = "edit hierarchy: " + this.hierarchyName.asString();
        }

        // Saves under the user's name with the operation text chosen above as the log message.
        service.saveSchemaDef(queryContext.getUserName(), lock, schema, operation);
        return UxReply.actionSuccess(continuation);
      }
    );
  }
}
