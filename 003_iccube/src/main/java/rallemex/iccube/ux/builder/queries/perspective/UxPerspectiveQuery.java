/*
 * Opens one existing perspective, found by name, for editing. Inside readSchema it looks the
 * perspective up and returns a BUILDER_MODEL_NOT_FOUND error reply if it is absent. Otherwise it
 * converts the perspective to a UX model at the current schema revision and returns it in EDIT
 * mode with a save action named after the perspective. The reply's use case comes from
 * UxPerspectiveQueryMeta.createUseCase, which also offers a delete action.
 */
package rallemex.iccube.ux.builder.queries.perspective;

import rallemex.common.exception.CdError;
import rallemex.iccube.builder.model.def.IOlapBuilderPerspectiveDef;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.model.UxModel;
import rallemex.iccube.ux.common.model.UxModelEditorMode;
import rallemex.iccube.ux.common.model.UxModelReplyPayload;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.reply.UxPayloadReply;
import rallemex.iccube.ux.common.reply.UxReply;

import java.io.Serializable;

public class UxPerspectiveQuery extends UxSchemaBuilderQuery {
    /**
     * Perspective name from the "name" request parameter, used for the lookup and for the use
     * case.
     */
    private final String name;

    public UxPerspectiveQuery(UxQueryMeta meta,
                              OlapRequestId requestId,
                              UxSchemaId schemaId,
                              String name) {
        super(meta, requestId, schemaId);
        this.name = name;
    }

    @Override
    protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) throws UxBuilderSchemaServiceException {
        UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
        return service.readSchema(schemaId, -1, (lock, schema) -> {
            IOlapBuilderPerspectiveDef perspective = schema.getPerspective(lock, name);
            // A missing perspective yields an error reply rather than an exception, with
            // "perspective" and the requested name passed as the error's parameters.
            if (perspective == null) {
                return UxReply.error(queryContext, CdError.create(UxErrorCode.BUILDER_MODEL_NOT_FOUND,
                        new Serializable[]{"perspective", name}));
            }
            // Set only after the lookup succeeds and before the conversion, so the model setup
            // sees "NAME_WRITE" as the only active flag.
            queryContext.setModelTypeSetupInfo(key -> "NAME_WRITE".equals(key));

            int revNumber = schema.getRevNumber();
            // Passes the stored definition and true as the last flag, where the create query
            // passes a new empty model and false; only this overload takes the extra 1 argument.
            UxModel model = queryContext.convertToUxModel(revNumber, 1, lock, schema, perspective, true);
            // The save action is named from the stored definition's getName(), not from the
            // request's name field.
            UxAction save = UxSavePerspectiveQueryMeta.createAction(queryContext, schemaId, perspective.getName());
            return UxReply.success(new UxModelReplyPayload(model, UxModelEditorMode.EDIT, save));
        });
    }

    @Override
    protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply) {
        // Uses the request's name, so the use case id, UUID, URL and delete action all point at
        // the name that was asked for.
        reply.withUseCase(UxPerspectiveQueryMeta.createUseCase(queryContext, schemaId, name));
    }
}
