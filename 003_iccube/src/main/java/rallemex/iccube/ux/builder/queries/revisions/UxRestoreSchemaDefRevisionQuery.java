/*
 * Restores a schema definition to one of its stored revisions. The meta class builds the query
 * from the revFileName parameter. Execution calls the service's restore operation inside
 * writeSchema, passing the current user name with the lock, schema and file name, and answers with
 * a plain action success.
 */
package rallemex.iccube.ux.builder.queries.revisions;

import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;

public class UxRestoreSchemaDefRevisionQuery extends UxSchemaBuilderQuery {

    private final String revFileName;

    protected UxRestoreSchemaDefRevisionQuery(UxQueryMeta meta, OlapRequestId requestId, UxSchemaId schemaId,
                                              String revFileName) {
        super(meta, requestId, schemaId);
        this.revFileName = revFileName;
    }

    @Override
    protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) throws UxBuilderSchemaServiceException {
        final UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
        return service.writeSchema(schemaId, -1, (lock, schema) -> {
            // The user name from the query context goes to the service with the restore; the
            // bookmark query passes no user.
            service.restoreSchemaDefRevision(queryContext.getUserName(), lock, schema, revFileName);
            return UxReply.actionSuccess();
        });
    }
}
