/*
 * Loads one data view of a persistent schema by name and returns it as an editable model with a
 * save action and the list of its users. Inside the read callback it stores the schema name, help
 * url and view id in fields, and attachUseCase reads them to build the view's use case. schemaName
 * is set before the lookup, but uuid and viewHelpUrl are set only once the view is found. If the
 * view is missing, those two stay null.
 */
package rallemex.iccube.ux.builder.queries.dataview;

import rallemex.common.exception.CdError;
import rallemex.iccube.builder.OlapBuilderSchemaMain;
import rallemex.iccube.builder.model.def.IOlapBuilderDataViewDef;
import rallemex.iccube.builder.model.def.IOlapBuilderUsedByDef;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderSchemaUsageHelper;
import rallemex.iccube.ux.builder.queries.datatable.UxDataTableQuery;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.model.UxModel;
import rallemex.iccube.ux.common.model.UxModelEditorMode;
import rallemex.iccube.ux.common.model.UxModelReplyPayload;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.reply.UxPayloadReply;
import rallemex.iccube.ux.common.reply.UxReply;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxDataViewQuery extends UxSchemaBuilderQuery {
    private final String viewName;
    /**
     * These three fields are written inside the read callback rather than in the constructor.
     */
    @Nullable
    private String viewHelpUrl;
    @Nullable
    private String schemaName;
    @Nullable
    private String uuid;

    public UxDataViewQuery(final UxQueryMeta meta, final OlapRequestId requestId, final UxSchemaId schemaId, final String viewName) {
        super(meta, requestId, schemaId);
        this.viewName = viewName;
    }

    @Override
    protected UxReply executeQueryForPersistentSchema(final UxQueryContext queryContext) throws UxBuilderSchemaServiceException {
        final UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
        return service.readSchema(schemaId, -1, (lock, schema) -> {
            schemaName = schema.getName();
            final IOlapBuilderDataViewDef table = schema.getDataViewByName(lock, viewName);
            if (table == null) {
                return UxReply.error(queryContext, CdError.create(UxErrorCode.BUILDER_MODEL_NOT_FOUND, "view", viewName));
            }
            viewHelpUrl = table.getHelpUrl();
            uuid = table.getId();
            // Resolves the view's columns against the schema definition before the model is built
            // from the view.
            OlapBuilderSchemaMain.solveViewsColumnsBestEffortUI(false, schema.getDefinition(lock), table);
            // Registers a predicate that accepts a model type only when it equals NAME_WRITE. It
            // is set on the context before convertToUxModel runs next.
            queryContext.setModelTypeSetupInfo(modelType -> "NAME_WRITE".equals(modelType));
            final int revNumber = schema.getRevNumber();
            final UxModel model = queryContext.convertToUxModel(revNumber, lock, schema, table, true);
            // Usage is computed for this single view only. The users of its id are then taken from
            // the result and attached to the model.
            final List<IOlapBuilderUsedByDef> usages = UxBuilderSchemaUsageHelper.getUsageAllViews(lock, schema, List.of(table)).getUsedBy(table.getId());
            UxDataTableQuery.attachUsedByInformation(queryContext, schemaId, model, usages);
            // The save action is built from the view's current id, name and help url.
            final UxAction save = UxSaveDataViewQueryMeta.createAction(queryContext, schemaId, schema.getName(), table.getId(), viewName, viewHelpUrl);
            return UxReply.success(new UxModelReplyPayload(model, UxModelEditorMode.EDIT, save));
        });
    }

    @Override
    protected void attachUseCase(final UxQueryContext queryContext, final UxPayloadReply reply) {
        reply.withUseCase(UxDataViewQueryMeta.createUseCase(queryContext, schemaId, schemaName, uuid, viewName, viewHelpUrl));
    }
}
