/*
 * Reads one schema's properties and returns them as a model together with a save action.
 * Everything runs inside the readSchema callback, so the revision number, the props and the model
 * conversion all use the same schema and lock.
 */
package rallemex.iccube.ux.builder.queries.schema;

import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderSchemaProps;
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

public class UxSchemaPropsQuery extends UxSchemaBuilderQuery {
    public UxSchemaPropsQuery(@NotNull UxQueryMeta meta, @NotNull OlapRequestId requestId, @NotNull UxSchemaId schemaId) {
        super(meta, requestId, schemaId);
    }

    @NotNull
    @Override
    protected UxReply executeQueryForPersistentSchema(@NotNull UxQueryContext queryContext) throws UxBuilderSchemaServiceException {
        UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
        // The reply built inside the callback is what this method returns; the method declares
        // UxBuilderSchemaServiceException, so a service failure propagates to the caller.
        return service.readSchema(schemaId, -1, (lock, schema) -> {
            int revNumber = schema.getRevNumber();
            UxBuilderSchemaProps props = schema.getProps(lock);
            // The model is built from the revision number together with the props read under the
            // lock.
            UxModel model = queryContext.convertToUxModel(revNumber, props);
            // The save action targets the same schema id that was read.
            UxAction save = UxSaveSchemaPropsQueryMeta.createAction(queryContext, schemaId);
            return UxReply.success(new UxModelReplyPayload(model, save));
        });
    }

    @Override
    protected void attachUseCase(@NotNull UxQueryContext queryContext, @NotNull UxPayloadReply reply) {
        // The use case is looked up by name and by this schema id.
        reply.withUseCase(queryContext.getUseCase(UxBuilderUseCaseName.SchemaProps, schemaId));
    }
}
