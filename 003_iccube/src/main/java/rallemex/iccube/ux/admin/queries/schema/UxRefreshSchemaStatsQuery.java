/*
 * Asks the query context to refresh the statistics of one named schema while holding READ schema
 * access, then replies with a plain action success.
 */
package rallemex.iccube.ux.admin.queries.schema;

import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.request.task.IcCubeSchemaAccessLockMode;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;

import org.jetbrains.annotations.Nullable;

public class UxRefreshSchemaStatsQuery extends UxAbstractSchemaQuery {
    /**
     * Null when the request carried no schemaName parameter.
     */
    private final @Nullable String schemaName;

    protected UxRefreshSchemaStatsQuery(UxQueryMeta meta, OlapRequestId requestId, @Nullable String schemaName) {
        super(meta, requestId);

        this.schemaName = schemaName;
    }

    @Override
    public @Nullable String getSchemaName() {
        return schemaName;
    }

    @Override
    public IcCubeSchemaAccessLockMode getSchemaAccessLockMode() {
        // Declares READ access for the schema returned by getSchemaName.
        return IcCubeSchemaAccessLockMode.READ;
    }

    @Override
    protected UxReply executeQuery(UxQueryContext queryContext) {
        // With no name nothing is refreshed, yet the reply is still a success.
        if (schemaName != null) {
            queryContext.refreshSchemaStats(schemaName);
        }

        return UxReply.actionSuccess();
    }
}
