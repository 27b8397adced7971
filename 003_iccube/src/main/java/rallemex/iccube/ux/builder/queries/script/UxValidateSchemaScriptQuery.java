/*
 * Query object for the schema script validation request, built by its meta class from the request
 * id and schema id and passed unchanged to the schema builder query base class.
 */
package rallemex.iccube.ux.builder.queries.script;

import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;

public class UxValidateSchemaScriptQuery extends UxSchemaBuilderQuery {

    protected UxValidateSchemaScriptQuery(UxQueryMeta meta, OlapRequestId requestId, UxSchemaId schemaId) {
        super(meta, requestId, schemaId);
    }

    @Override
    protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) throws UxBuilderSchemaServiceException {
        throw new RuntimeException();
    }

}
