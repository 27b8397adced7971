/*
 * Reads a schema's colors definition under a read lock and returns it as a UI model. The reply
 * also carries the SaveSchemaColors action, so the client can edit the model and post it back. The
 * model records the schema's revision number at read time; that number returns in the saved model
 * and is handed to writeSchema. attachUseCase tags the reply with the SchemaColors use case for
 * this schema.
 */
package rallemex.iccube.ux.builder.queries.colors;

import rallemex.iccube.builder.model.def.IOlapBuilderColorsDef;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.builder.usecase.UxBuilderUseCaseName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.model.UxModel;
import rallemex.iccube.ux.common.model.UxModelReplyPayload;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxPayloadReply;
import rallemex.iccube.ux.common.reply.UxReply;

import org.jetbrains.annotations.NotNull;

public class UxSchemaColorsQuery extends UxSchemaBuilderQuery {
    public UxSchemaColorsQuery(
            final @NotNull UxQueryMeta meta, final @NotNull OlapRequestId requestId, final @NotNull UxSchemaId schemaId
    ) {
        super(meta, requestId, schemaId);
    }

    @NotNull
    @Override
    protected UxReply executeQueryForPersistentSchema(final @NotNull UxQueryContext queryContext) throws UxBuilderSchemaServiceException {
        final UxBuilderSchemaService service = queryContext.getPersistentSchemaService();

        return service.readSchema(schemaId, -1, (lock, schema) -> {
            // The revision is taken inside the same read callback as the colors, so the two come
            // from one state of the schema.
            final int revNumber = schema.getRevNumber();
            final IOlapBuilderColorsDef colors = schema.getColors(lock);
            final UxModel model = queryContext.convertToUxModel(revNumber, colors);
            // Pairs the returned model with the action that saves it.
            final UxAction save = UxSaveSchemaColorsQueryMeta.createAction(queryContext, schemaId);

            return UxReply.success(new UxModelReplyPayload(model, save));
        });
    }

    @Override
    protected void attachUseCase(final @NotNull UxQueryContext queryContext, final @NotNull UxPayloadReply reply) {
        // Marks the reply as belonging to the SchemaColors use case of this schema.
        reply.withUseCase(queryContext.getUseCase(UxBuilderUseCaseName.SchemaColors, schemaId));
    }
}
