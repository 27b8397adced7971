/*
 * Answers a create request with a form model for a new schema definition and stores nothing. It
 * converts a fresh UxBuilderSchemaCreateProps into a UX model and pairs it with the save action
 * from UxSaveSchemaDefQueryMeta, so persisting happens only when that action runs.
 */
package rallemex.iccube.ux.builder.queries.schema;

import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.builder.UxBuilderQuery;
import rallemex.iccube.ux.builder.model.UxBuilderSchemaCreateProps;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.builder.usecase.UxBuilderUseCaseName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.model.UxModel;
import rallemex.iccube.ux.common.model.UxModelReplyPayload;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxPayloadReply;
import rallemex.iccube.ux.common.reply.UxReply;

public class UxCreateSchemaDefQuery
    extends UxBuilderQuery {
    public UxCreateSchemaDefQuery(final UxQueryMeta meta, final OlapRequestId requestId) {
        super(meta, requestId);
    }

    @Override
    protected UxReply executeQueryForPersistentSchema(final UxQueryContext queryContext) throws UxBuilderSchemaServiceException {
        // A new default-constructed props object supplies the form's starting values.
        final UxBuilderSchemaCreateProps schema = new UxBuilderSchemaCreateProps();

        final UxModel model = queryContext.convertToUxModel(-1, schema);
        final UxAction save = UxSaveSchemaDefQueryMeta.createAction(queryContext);

        return UxReply.success(new UxModelReplyPayload(model, save));
    }

    @Override
    protected void attachUseCase(final UxQueryContext queryContext, final UxPayloadReply reply) {
        // The reply uses the context's CreateSchemaDef use case, the same one the create action in
        // UxCreateSchemaDefQueryMeta carries.
        reply.withUseCase(queryContext.getUseCase(UxBuilderUseCaseName.CreateSchemaDef));
    }
}
