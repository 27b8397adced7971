/*
 * Opens an editor for a new, empty level under an existing hierarchy, and the schema is not
 * written here. Under a read of the persistent schema it asks the hierarchy to create an empty
 * level and converts that level, together with its dimension, into a UI model. It replies with the
 * model in edit mode plus a save action built by UxSaveLevelExQueryMeta. attachUseCase then adds
 * the create-level use case for the same hierarchy to the reply.
 */
package rallemex.iccube.ux.builder.queries.level;

import rallemex.iccube.builder.model.impl.hierarchy.IOlapBuilderBaseHierarchyLevelDef;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderHierarchyReference;
import rallemex.iccube.ux.builder.model.UxBuilderHierarchyUniqueName;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.model.UxModel;
import rallemex.iccube.ux.common.model.UxModelEditorMode;
import rallemex.iccube.ux.common.model.UxModelReplyPayload;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxPayloadReply;
import rallemex.iccube.ux.common.reply.UxReply;

public class UxCreateLevelQuery extends UxSchemaBuilderQuery {
    /**
     * Hierarchy that receives the new level, parsed from the hierarchyName request parameter by
     * UxCreateLevelQueryMeta.
     */
    private final UxBuilderHierarchyUniqueName hierarchyName;

    public UxCreateLevelQuery(UxQueryMeta meta, OlapRequestId requestId, UxSchemaId schemaId,
                              UxBuilderHierarchyUniqueName hierarchyName) {
        super(meta, requestId, schemaId);
        this.hierarchyName = hierarchyName;
    }

    @Override
    protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) {
        UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
        // Only a read is taken, and nothing in the callback calls saveSchemaDef; keeping the level
        // is left to the save action attached to the reply.
        return service.readSchema(schemaId, -1, (lock, schema) -> {
            UxBuilderHierarchyReference hierarchy = schema.getExistingHierarchy(lock, hierarchyName);
            IOlapBuilderBaseHierarchyLevelDef level = hierarchy.hierarchy.createEmptyLevel();
            // Only the NAME_WRITE model type passes this predicate; both setup calls on the
            // context come before convertToUxModel.
            queryContext.setModelTypeSetupInfo(modelType -> "NAME_WRITE".equals(modelType));
            queryContext.setupDimensionTableUUID(hierarchy.dimension.getDataTableId());
            int revNumber = schema.getRevNumber();
            // Passes false here, where UxLevelQuery passes true when it converts an existing
            // level.
            UxModel model = queryContext.convertToUxModel(revNumber, lock, hierarchy.dimension, level, false);
            UxAction save = UxSaveLevelExQueryMeta.createAction(queryContext, schemaId, hierarchyName);
            return UxReply.success(new UxModelReplyPayload(model, UxModelEditorMode.EDIT, save));
        });
    }

    @Override
    protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply) {
        reply.withUseCase(UxCreateLevelQueryMeta.createUseCase(queryContext, schemaId, hierarchyName));
    }
}
