/*
 * Asks the persistent schema service to refresh its cache and replies with a plain action success,
 * without being tied to any schema id.
 */
package rallemex.iccube.ux.builder.queries.schema;

import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.builder.UxBuilderQuery;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;

public class UxBuilderRefreshCacheQuery
    extends UxBuilderQuery {
    protected UxBuilderRefreshCacheQuery(final UxQueryMeta meta, final OlapRequestId requestId) {
        super(meta, requestId);
    }

    @Override
    protected UxReply executeQueryForPersistentSchema(final UxQueryContext queryContext) throws UxBuilderSchemaServiceException {
        final UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
        // A UxBuilderSchemaServiceException thrown here propagates out of this method instead of
        // producing a reply.
        service.refreshCache(true);
        return UxReply.actionSuccess();
    }
}
