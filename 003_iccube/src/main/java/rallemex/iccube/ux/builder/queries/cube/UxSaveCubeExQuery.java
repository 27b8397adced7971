/*
 * Adds a new cube to a persistent schema from a UI model that is not yet persistent. The query is
 * built by UxSaveCubeExQueryMeta from the "model" request parameter and refuses a model already
 * marked persistent. It then asks the schema service to write the schema at the model's revision.
 * Inside that callback the model is converted to a server cube definition, inserted and saved, and
 * the reply sends the client to the new cube.
 */
package rallemex.iccube.ux.builder.queries.cube;

import rallemex.common.exception.CdError;
import rallemex.iccube.builder.model.def.IOlapBuilderCubeDef;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.UxActionContinuationKind;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderCubeUniqueName;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.action.UxActionContinuation;
import rallemex.iccube.ux.common.action.UxActionSetup;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.model.UxModel;
import rallemex.iccube.ux.common.model.UxModelConverter;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.usecase.UxUseCase;

public class UxSaveCubeExQuery extends UxSchemaBuilderQuery {
    private final UxModel model;

    public UxSaveCubeExQuery(UxQueryMeta meta, OlapRequestId requestId, UxSchemaId schemaId, UxModel model) {
        super(meta, requestId, schemaId);
        this.model = model;
    }

    @Override
    protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext)
            throws UxBuilderSchemaServiceException {
        // A persistent model is refused with BUILDER_MODEL_PERSISTENT before the schema is
        // touched; UxSaveCubeQuery in this package accepts only persistent models, so each model
        // goes through exactly one of the two queries.
        if (model.isPersistent()) {
            throw new UxBuilderSchemaServiceException(
                    CdError.create(UxErrorCode.BUILDER_MODEL_PERSISTENT));
        }

        UxBuilderSchemaService service = queryContext.getPersistentSchemaService();

        // The write is requested against the model's revision number. Every change happens inside
        // the callback, which receives the lock that the insert and the save below both take.
        return service.writeSchema(schemaId, model.getRevNumber(), (lock, schema) -> {
            UxModelConverter converter = queryContext.getUxModelConverterFromUiModel(model);
            // The cast assumes this model converts to a cube definition; any other result fails
            // here with a ClassCastException, before the schema is changed.
            IOlapBuilderCubeDef cube = (IOlapBuilderCubeDef) converter.convertToServerModel(queryContext, model);

            schema.insertCube(lock, cube);
            // The schema is saved only after the insert, under the calling user's name, with a
            // message naming the cube, for example "add cube: Sales".
            service.saveSchemaDef(queryContext.getUserName(), lock, schema, "add cube: " + cube.getName());

            // The use case is keyed by a unique name built from the inserted cube, so the NAVIGATE
            // continuation opens the cube that was just added.
            UxUseCase cubeUC = UxCubeQueryMeta.createUseCase(
                    queryContext,
                    UxActionSetup.NONE,
                    schemaId,
                    null,
                    UxBuilderCubeUniqueName.create(cube)
            );

            return UxReply.actionSuccess(new UxActionContinuation(UxActionContinuationKind.NAVIGATE, cubeUC));
        });
    }
}
