/*
 * Saves edits to a cube that already exists in a persistent schema. The query carries the target
 * cube name and a persistent UI model. Under the schema write lock it converts the model to a cube
 * definition and checks that its UUID equals the target's UUID. If the name changed, the cube is
 * renamed before it is updated and the reply navigates to the new name. Otherwise the cube is
 * updated in place and no continuation is returned. In both cases the schema is saved with a
 * message describing the operation.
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
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.model.UxModel;
import rallemex.iccube.ux.common.model.UxModelConverter;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.reply.UxReply;

public class UxSaveCubeQuery extends UxSchemaBuilderQuery {
    /**
     * This is the cube's unique name as the client knew it. Both its UUID and its name are
     * compared with the converted model below.
     */
    private final UxBuilderCubeUniqueName cubeName;
    private final UxModel model;

    public UxSaveCubeQuery(UxQueryMeta meta, OlapRequestId requestId, UxSchemaId schemaId,
            UxBuilderCubeUniqueName cubeName, UxModel model) {
        super(meta, requestId, schemaId);
        this.cubeName = cubeName;
        this.model = model;
    }

    @Override
    protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext)
            throws UxBuilderSchemaServiceException {
        // This is the reverse of the Ex query's check: only a model already marked persistent can
        // edit a cube.
        if (!model.isPersistent()) {
            throw new UxBuilderSchemaServiceException(
                    CdError.create(UxErrorCode.BUILDER_MODEL_NOT_PERSISTENT));
        }

        UxBuilderSchemaService service = queryContext.getPersistentSchemaService();

        return service.writeSchema(schemaId, model.getRevNumber(), (lock, schema) -> {
            UxModelConverter converter = queryContext.getUxModelConverterFromUiModel(model);
            IOlapBuilderCubeDef cube = (IOlapBuilderCubeDef) converter.convertToServerModel(queryContext, model);

            // This guard stops a model from being applied to a different cube. If the client sends
            // the cubeName of cube A with the model of cube B, the query fails before any rename
            // or update. The error carries both the expected and the found UUID.
            if (!cube.getUUID().equals(cubeName.asUUID())) {
                throw new UxBuilderSchemaServiceException(
                        CdError.create(UxErrorCode.BUILDER_MODEL_UUID_MISMATCH, cubeName.asUUID(), cube.getUUID()));
            }

            UxActionContinuation continuation;
            String operation;

            // A name change selects the rename branch. For example, a target named "Sales" with a
            // model named "Revenue" renames the cube, then updates it from the converted
            // definition.
            if (!cubeName.getCubeName().equals(cube.getName())) {
                IOlapBuilderCubeDef existingCube = schema.renameCube(lock, cubeName, cube.getName());
                converter.update(existingCube, cube);
                // The unique name changes with the rename, so the continuation is built from the
                // cube returned by renameCube. The client then navigates to the cube under its new
                // name.
                continuation = new UxActionContinuation(
                        UxActionContinuationKind.NAVIGATE,
                        UxCubeQueryMeta.createUseCase(
                                queryContext,
                                schemaId,
                                null,
                                UxBuilderCubeUniqueName.create(existingCube)
                        )
                );
                operation = "rename/edit cube: " + cubeName.asString() + " into: " + cube.getName();
            } else {
                // With the name unchanged, the schema's existing cube is looked up by its current
                // name and updated from the converted definition.
                IOlapBuilderCubeDef existingCube = schema.getExistingCube(lock, cubeName);
                converter.update(existingCube, cube);
                // A null continuation still produces a success reply; the client is not sent
                // anywhere else.
                continuation = null;
                operation = "edit cube: " + cubeName.asString();
            }

            // The save runs after either branch, under the user's name, with the message chosen
            // above.
            service.saveSchemaDef(queryContext.getUserName(), lock, schema, operation);
            return UxReply.actionSuccess(continuation);
        });
    }
}
