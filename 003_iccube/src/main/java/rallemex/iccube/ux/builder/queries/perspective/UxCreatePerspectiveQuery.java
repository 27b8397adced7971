/*
 * Builds the editor reply for a brand-new perspective. Inside readSchema it creates an empty
 * perspective and converts it to a UX model at the schema's current revision number. It then pairs
 * the model with a save action named "new perspective" and returns both in EDIT mode. The schema
 * is opened with readSchema, and the returned save action is what carries the new perspective
 * forward. The reply is tagged with the CreatePerspective use case.
 */
package rallemex.iccube.ux.builder.queries.perspective;

import rallemex.iccube.builder.model.impl.OlapBuilderPerspective;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.usecase.UxBuilderUseCaseName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.model.UxModel;
import rallemex.iccube.ux.common.model.UxModelEditorMode;
import rallemex.iccube.ux.common.model.UxModelReplyPayload;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxPayloadReply;
import rallemex.iccube.ux.common.reply.UxReply;

public class UxCreatePerspectiveQuery extends UxSchemaBuilderQuery {
    public UxCreatePerspectiveQuery(UxQueryMeta meta, OlapRequestId requestId, UxSchemaId schemaId) {
        super(meta, requestId, schemaId);
    }

    @Override
    protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) {
        UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
        return service.readSchema(schemaId, -1, (lock, schema) -> {
            // The lookup answers true only for the key "NAME_WRITE", so model types that ask for
            // any other flag see it as off. It must be set before convertToUxModel so the
            // conversion sees it.
            queryContext.setModelTypeSetupInfo(key -> "NAME_WRITE".equals(key));

            OlapBuilderPerspective perspective = new OlapBuilderPerspective().setupForEmptyModel();

            int revNumber = schema.getRevNumber();
            // Unlike the edit path in UxPerspectiveQuery, this uses the overload without the extra
            // 1 argument and passes false as the last flag.
            UxModel model = queryContext.convertToUxModel(revNumber, lock, schema, perspective, false);
            // The save action gets the literal "new perspective" as its name argument, where the
            // edit query passes the stored perspective's name.
            UxAction save = UxSavePerspectiveQueryMeta.createAction(queryContext, schemaId, "new perspective");
            return UxReply.success(new UxModelReplyPayload(model, UxModelEditorMode.EDIT, save));
        });
    }

    @Override
    protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply) {
        reply.withUseCase(queryContext.getUseCase(UxBuilderUseCaseName.CreatePerspective, schemaId));
    }
}
