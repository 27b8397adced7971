/*
 * Builds the reply for the builder home page. The reply carries a payload with the create-schema
 * and search-schemas actions and is tagged with the BuilderHome use case.
 */
package rallemex.iccube.ux.builder.queries.init;

import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.builder.UxBuilderQuery;
import rallemex.iccube.ux.builder.queries.schema.UxCreateSchemaDefQueryMeta;
import rallemex.iccube.ux.builder.queries.schema.UxSearchSchemaDefsQueryMeta;
import rallemex.iccube.ux.builder.usecase.UxBuilderUseCaseName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxPayloadReply;
import rallemex.iccube.ux.common.reply.UxReply;

public class UxBuilderHomeQuery extends UxBuilderQuery {
    protected UxBuilderHomeQuery(UxQueryMeta meta, OlapRequestId requestId) {
        super(meta, requestId);
    }

    @Override
    protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) {
        // The true flag is passed unchanged to UxCreateSchemaDefQueryMeta.createAction; either
        // action may come back null, which the payload's nullable fields accept.
        UxAction create = UxCreateSchemaDefQueryMeta.createAction(queryContext, true);
        UxAction search = UxSearchSchemaDefsQueryMeta.createAction(queryContext);
        return UxReply.success(new UxBuilderHomeReplyPayload(create, search));
    }

    @Override
    protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply) {
        // Unlike the per-schema home, the use case is looked up without a schema id.
        reply.withUseCase(queryContext.getUseCase(UxBuilderUseCaseName.BuilderHome));
    }
}
