/*
 * Shows an existing level in an editor. Under a read of the persistent schema it resolves the
 * level and looks up the tabular data of its dimension's table. It converts the level into a UI
 * model in edit mode, with a save action from UxSaveLevelQueryMeta, and keeps the resolved level
 * and tabular data in fields. attachUseCase reads those fields, so it attaches nothing unless the
 * execution has set them first.
 */
package rallemex.iccube.ux.builder.queries.level;

import rallemex.iccube.builder.model.def.IOlapBuilderTabularDataDef;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderLevelReference;
import rallemex.iccube.ux.builder.model.UxBuilderLevelUniqueName;
import rallemex.iccube.ux.builder.queries.tabulardata.UxBrowseTabularDataQueryMeta;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.model.UxModel;
import rallemex.iccube.ux.common.model.UxModelEditorMode;
import rallemex.iccube.ux.common.model.UxModelReplyPayload;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxPayloadReply;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.usecase.UxUseCase;

import org.jetbrains.annotations.Nullable;

public class UxLevelQuery extends UxSchemaBuilderQuery {
    private final UxBuilderLevelUniqueName name;
    /**
     * Set only inside executeQueryForPersistentSchema and null until then; attachUseCase skips the
     * use case while it is null.
     */
    @Nullable
    private UxBuilderLevelReference level;
    /**
     * Tabular data of the level's dimension table, kept for the browse action added in
     * attachUseCase.
     */
    @Nullable
    private IOlapBuilderTabularDataDef levelTabularData;

    public UxLevelQuery(UxQueryMeta meta, OlapRequestId requestId, UxSchemaId schemaId, UxBuilderLevelUniqueName name) {
        super(meta, requestId, schemaId);
        this.name = name;
    }

    @Override
    protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext)
            throws UxBuilderSchemaServiceException {
        UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
        return service.readSchema(schemaId, -1, (lock, schema) -> {
            level = schema.getExistingLevel(lock, name);
            // The same dimension table id feeds both this lookup and setupDimensionTableUUID.
            levelTabularData = schema.getTabularData(lock, level.dimension.getDataTableId());
            queryContext.setupDimensionTableUUID(level.dimension.getDataTableId());
            queryContext.setModelTypeSetupInfo(modelType -> "NAME_WRITE".equals(modelType));
            int revNumber = schema.getRevNumber();
            // Unlike UxCreateLevelQuery, this call passes an extra 1 and true for the existing
            // level.
            UxModel model = queryContext.convertToUxModel(revNumber, 1, lock, level.dimension, level.level, true);
            UxAction save = UxSaveLevelQueryMeta.createAction(queryContext, schemaId, name);
            return UxReply.success(new UxModelReplyPayload(model, UxModelEditorMode.EDIT, save));
        });
    }

    @Override
    protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply) {
        if (level != null) {
            // The name is rebuilt from the resolved dimension, hierarchy and level rather than
            // taken from the parsed name field.
            UxBuilderLevelUniqueName name = UxBuilderLevelUniqueName.create(level.dimension, level.hierarchy, level.level);
            UxUseCase useCase = UxLevelQueryMeta.createUseCase(queryContext, schemaId, name);
            // createUseCase may return null, so the browse action is added only when there is a
            // use case; the reply still receives the possibly null value.
            if (useCase != null) {
                useCase.addActions(UxBrowseTabularDataQueryMeta.createAction(queryContext, schemaId, levelTabularData));
            }
            reply.withUseCase(useCase);
        }
    }
}
