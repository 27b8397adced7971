/*
 * Deletes a persistent schema definition by id and replies with an action success that carries the
 * deleted schema's name under schemaDefDeleted.
 */
package rallemex.iccube.ux.builder.queries.schema;

import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.UxSerializable;
import rallemex.iccube.ux.UxString;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;

import java.util.HashMap;
import java.util.Map;

public class UxDeleteSchemaDefQuery
    extends UxSchemaBuilderQuery {
    public UxDeleteSchemaDefQuery(final UxQueryMeta meta, final OlapRequestId requestId, final UxSchemaId schemaId) {
        super(meta, requestId, schemaId);
    }

    @Override
    protected UxReply executeQueryForPersistentSchema(final UxQueryContext queryContext) {
        final UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
        // Unlike the bookmark and revision queries, no lock callback is used here, because
        // deleteSchema takes only the id.
        service.deleteSchema(schemaId);

        final Map<String, UxSerializable> extra = new HashMap<>();
        // The extra entry reports which schema name was removed.
        extra.put("schemaDefDeleted", new UxString(schemaId.schemaName));

        return UxReply.actionSuccess(extra);
    }
}
