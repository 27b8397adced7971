/*
 * Swaps which table or view a persistent builder schema uses. The query holds two tabular-data ids
 * and looks both up inside a schema write callback. The schema then moves usages from the first to
 * the second, and the result is saved with a message naming both. If either id has no match, an
 * error reply naming that id is returned and nothing is switched or saved.
 */
package rallemex.iccube.ux.builder.queries.datatable.switch_;

import rallemex.common.exception.CdError;
import rallemex.iccube.builder.model.def.IOlapBuilderTabularDataDef;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.reply.UxReply;

public class UxSwitchTableQuery extends UxSchemaBuilderQuery {
    /**
     * Id of the tabular data whose usages are moved away. It is looked up first, so when both ids
     * are missing the error names this one.
     */
    private final String fromTableUUID;
    private final String toTableUUID;

    public UxSwitchTableQuery(final UxQueryMeta meta, final OlapRequestId requestId, final UxSchemaId schemaId, final String fromTableUUID, final String toTableUUID) {
        super(meta, requestId, schemaId);
        this.fromTableUUID = fromTableUUID;
        this.toTableUUID = toTableUUID;
    }

    @Override
    protected UxReply executeQueryForPersistentSchema(final UxQueryContext queryContext) throws UxBuilderSchemaServiceException {
        final UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
        // Every schema access inside the callback passes on the lock it receives. The same -1
        // second argument is used by the read queries in this package.
        return service.writeSchema(schemaId, -1, (lock, schema) -> {
            final IOlapBuilderTabularDataDef fromTable = schema.getTabularData(lock, fromTableUUID);
            if (fromTable == null) {
                return UxReply.error(queryContext, CdError.create(UxErrorCode.BUILDER_MODEL_NOT_FOUND, "table/view", fromTableUUID));
            }
            final IOlapBuilderTabularDataDef toTable = schema.getTabularData(lock, toTableUUID);
            if (toTable == null) {
                return UxReply.error(queryContext, CdError.create(UxErrorCode.BUILDER_MODEL_NOT_FOUND, "table/view", toTableUUID));
            }
            // The switch happens before the save, so the stored definition already holds the moved
            // usages. The save message uses the tables' names, not their ids.
            schema.switchTabularDataUsage(lock, fromTable, toTable);
            service.saveSchemaDef(queryContext.getUserName(), lock, schema, "switch table: " + fromTable.getName() + " to: " + toTable.getName());
            return UxReply.actionSuccess();
        });
    }
}
