/*
 * Shows an existing hierarchy for editing. Under a read of the schema it looks up the hierarchy
 * with its dimension and the dimension's tabular data, converts them into an editable model, and
 * replies with the model and a save action. The lookup results stay in fields, so attachUseCase
 * depends on the read having set them; while the hierarchy is still null it attaches nothing.
 * Otherwise it builds the hierarchy use case and adds a browse action for the tabular data.
 */
package rallemex.iccube.ux.builder.queries.hierarchy;

import rallemex.iccube.builder.model.def.IOlapBuilderTabularDataDef;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderHierarchyReference;
import rallemex.iccube.ux.builder.model.UxBuilderHierarchyUniqueName;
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

public class UxHierarchyQuery extends UxSchemaBuilderQuery {
    private final UxBuilderHierarchyUniqueName name;
    /**
     * Set inside the read callback and read by attachUseCase; null until the lookup has run.
     */
    @Nullable
    private UxBuilderHierarchyReference hierarchy;
    @Nullable
    private IOlapBuilderTabularDataDef hierarchyTabularData;

    public UxHierarchyQuery(UxQueryMeta meta, OlapRequestId requestId, UxSchemaId schemaId, UxBuilderHierarchyUniqueName name) {
        super(meta, requestId, schemaId);
        this.name = name;
    }

    @Override
    protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) throws UxBuilderSchemaServiceException {
        UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
        return service.readSchema(schemaId, -1,
                (lock, schema) -> {
                    hierarchy = schema.getExistingHierarchy(lock, name);
                    // Fetches the tabular data by the dimension's data table id and keeps it for
                    // the browse action in attachUseCase.
                    hierarchyTabularData = schema.getTabularData(lock, hierarchy.dimension.getDataTableId());
                    if (hierarchy.hierarchy.isParentChild()) {
                        queryContext.setupDimensionTableUUID(hierarchy.dimension.getDataTableId());
                    }
                    queryContext.setModelTypeSetupInfo(modelType -> "NAME_WRITE".equals(modelType));
                    int revNumber = schema.getRevNumber();
                    // Passes 1 and true, where the create path passes no such number and false;
                    // the revision comes from the same locked read.
                    UxModel model = queryContext.convertToUxModel(revNumber, 1, lock, hierarchy.dimension, hierarchy.hierarchy, true);
                    UxAction save = UxSaveHierarchyQueryMeta.createAction(queryContext, schemaId, name);
                    return UxReply.success(new UxModelReplyPayload(model, UxModelEditorMode.EDIT, save));
                });
    }

    @Override
    protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply) {
        if (hierarchy != null) {
            // Rebuilds the unique name from the dimension and hierarchy that were found, instead
            // of reusing the requested name, and passes on the hierarchy's withCreateLevel flag.
            UxUseCase useCase = UxHierarchyQueryMeta.createUseCase(queryContext, schemaId, null, UxBuilderHierarchyUniqueName.create(hierarchy.dimension, hierarchy.hierarchy), hierarchy.hierarchy.withCreateLevel());
            // createUseCase may return null; then no browse action is added, and the null use case
            // is still handed to the reply.
            if (useCase != null) {
                useCase.addActions(UxBrowseTabularDataQueryMeta.createAction(queryContext, schemaId, hierarchyTabularData));
            }
            reply.withUseCase(useCase);
        }
    }
}
