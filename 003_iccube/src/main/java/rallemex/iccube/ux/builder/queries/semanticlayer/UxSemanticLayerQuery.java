/*
 * Answers the semantic layer query with a builder home page that lists entries. It currently lists
 * a single create-dimension entry, with a translated title, a translated synopsis and an action
 * bound to the current schema. Every reply is also tagged with the semantic layer use case for the
 * same schema.
 */
package rallemex.iccube.ux.builder.queries.semanticlayer;

import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.queries.dimension.UxCreateDimensionQueryMeta;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.builder.usecase.UxBuilderUseCaseName;
import rallemex.iccube.ux.common.app.UxAppType;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxHomeEntry;
import rallemex.iccube.ux.common.reply.UxHomeReplyPayload;
import rallemex.iccube.ux.common.reply.UxPayloadReply;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.util.Arrays;

public class UxSemanticLayerQuery extends UxSchemaBuilderQuery {

    public UxSemanticLayerQuery(UxQueryMeta meta, OlapRequestId requestId, UxSchemaId schemaId) {
        super(meta, requestId, schemaId);
    }

    @Override
    protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) throws UxBuilderSchemaServiceException {
        UxBabylonService babylon = queryContext.getUxBabylonService();
        // The title and synopsis are looked up by translation keys, so the wording comes from the
        // translation service and not from this code.
        UxHomeReplyPayload payload = new UxHomeReplyPayload(
                UxAppType.builder,
                Arrays.asList(
                        UxHomeEntry.synopsis(
                                babylon.translate("schemaDef_createDimension"),
                                babylon.translate("schemaDef_createDimension.synopsis"),
                                UxCreateDimensionQueryMeta.createAction(queryContext, schemaId, 1)
                        )
                )
        );

        return UxReply.success(payload);
    }

    @Override
    protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply) {
        // The use case is looked up by the SemanticLayer name and the query's schema id, which
        // ties the reply to the same schema as its actions.
        reply.withUseCase(queryContext.getUseCase(UxBuilderUseCaseName.SemanticLayer, schemaId));
    }

}
