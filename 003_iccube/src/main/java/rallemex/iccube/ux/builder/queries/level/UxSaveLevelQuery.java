/*
 * Edits an existing level of a persistent schema from a UI model, and renames the level when the
 * model's name differs. It requires the model to be persistent. Inside the writeSchema callback it
 * converts the model, then checks that its UUID matches the addressed level. Depending on whether
 * the name changed, it either renames the level or looks it up, and in both cases copies the
 * model's content onto the stored level. The schema is then saved with a message describing the
 * operation. Only a rename adds a navigation continuation, because the level's unique name has
 * changed.
 */
package rallemex.iccube.ux.builder.queries.level;

import rallemex.common.exception.CdError;
import rallemex.iccube.builder.model.impl.hierarchy.IOlapBuilderBaseHierarchyLevelDef;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.UxActionContinuationKind;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderLevelReference;
import rallemex.iccube.ux.builder.model.UxBuilderLevelUniqueName;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.action.UxActionContinuation;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.model.UxModel;
import rallemex.iccube.ux.common.model.UxModelConverter;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.reply.UxReply;

public class UxSaveLevelQuery extends UxSchemaBuilderQuery {

    /**
     * Unique name of the level being edited. It supplies both the UUID that must match and the old
     * name used to detect a rename.
     */
    private final UxBuilderLevelUniqueName levelName;
    private final UxModel model;

    public UxSaveLevelQuery(UxQueryMeta queryMeta, OlapRequestId requestId, UxSchemaId schemaId, UxBuilderLevelUniqueName levelName, UxModel model) {
        super(queryMeta, requestId, schemaId);
        this.levelName = levelName;
        this.model = model;
    }

    @SuppressWarnings("lambda")
    @Override
    protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) throws UxBuilderSchemaServiceException {
        // Only persistent models are accepted here, because new levels go through
        // UxSaveLevelExQuery.
        if (!model.isPersistent())
            throw new UxBuilderSchemaServiceException(CdError.create(UxErrorCode.BUILDER_MODEL_NOT_PERSISTENT));

        final UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
        return service.writeSchema(schemaId,
                model.getRevNumber(),
                (lock, schema) -> {
                    // Registers, before the converter is obtained, a predicate on the query
                    // context that is true only for the setup type "NAME_WRITE".
                    queryContext.setModelTypeSetupInfo(setupType -> "NAME_WRITE".equals(setupType));
                    final UxModelConverter converter = queryContext.getUxModelConverterFromUiModel(model);
                    final IOlapBuilderBaseHierarchyLevelDef level = (IOlapBuilderBaseHierarchyLevelDef) converter.convertToServerModel(queryContext, model);
                    // Guards against a model that describes a different level from the one named
                    // in the request. On a mismatch, both UUIDs go into the error and nothing is
                    // changed.
                    if (!level.getUUID().equals(levelName.asUUID()))
                        throw new UxBuilderSchemaServiceException(CdError.create(UxErrorCode.BUILDER_MODEL_UUID_MISMATCH,
                                levelName.asUUID(),
                                level.getUUID()
                        ));

                    UxActionContinuation continuation;
                    String operation;
                    // A rename is detected by comparing plain names. For example, a request for
                    // "Month" with a model named "Period" takes the rename branch, while a model
                    // still named "Month" takes the edit branch.
                    if (!levelName.getLevelName().equals(level.getName())) {
                        // renameLevel returns a reference to the renamed level. Its dimension,
                        // hierarchy and level then build the new unique name used as the
                        // navigation target.
                        final UxBuilderLevelReference levelRef = schema.renameLevel(lock, levelName, level.getName());
                        converter.update(levelRef.level, level);
                        continuation = new UxActionContinuation(UxActionContinuationKind.NAVIGATE,
                                UxLevelQueryMeta.createUseCase(queryContext,
                                        schemaId,
                                        UxBuilderLevelUniqueName.create(levelRef.dimension, levelRef.hierarchy, levelRef.level)
                                )
                        );
                        operation = "rename/edit level: " + levelName.asString() + " into: " + level.getName();
                    } else {
                        final UxBuilderLevelReference levelRef = schema.getExistingLevel(lock, levelName);
                        converter.update(levelRef.level, level);
                        // In the edit-only branch there is no continuation, so actionSuccess
                        // receives null.
                        continuation = null;
                        operation = "edit level: " + levelName.asString();
                    }
                    // The save runs after either branch, with the message that branch built, such
                    // as "edit level: " followed by the level's unique name.
                    service.saveSchemaDef(queryContext.getUserName(), lock, schema, operation);
                    return UxReply.actionSuccess(continuation);
                }
        );
    }
}
