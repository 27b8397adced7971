/*
 * Adds a new level to an existing hierarchy of a persistent schema, using a UI model. The meta
 * class supplies the hierarchy name and the model. Execution first rejects a model that is already
 * persistent. It then converts the model to a server level definition inside a writeSchema
 * callback, refuses duplicate level names, and attaches the level. Finally it saves the schema and
 * replies with a continuation that navigates to the new level's use case.
 */
package rallemex.iccube.ux.builder.queries.level;

import rallemex.common.exception.CdError;
import rallemex.iccube.builder.errors.OlapBuilderErrorCode;
import rallemex.iccube.builder.errors.OlapBuilderErrorException;
import rallemex.iccube.builder.model.impl.hierarchy.IOlapBuilderBaseHierarchyLevelDef;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.UxActionContinuationKind;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderHierarchyReference;
import rallemex.iccube.ux.builder.model.UxBuilderHierarchyUniqueName;
import rallemex.iccube.ux.builder.model.UxBuilderLevelUniqueName;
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

public class UxSaveLevelExQuery extends UxSchemaBuilderQuery {

    /**
     * Hierarchy that receives the new level; it is resolved against the locked schema inside the
     * callback.
     */
    private final UxBuilderHierarchyUniqueName hierarchyName;
    /**
     * UI model describing the level to create. It must not be persistent yet.
     */
    private final UxModel model;

    public UxSaveLevelExQuery(UxQueryMeta queryMeta, OlapRequestId requestId, UxSchemaId schemaId, UxBuilderHierarchyUniqueName hierarchyName, UxModel model) {
        super(queryMeta, requestId, schemaId);
        this.hierarchyName = hierarchyName;
        this.model = model;
    }

    @SuppressWarnings("lambda")
    @Override
    protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) throws UxBuilderSchemaServiceException {
        // A persistent model describes a level that already exists, and editing one goes through
        // UxSaveLevelQuery. The check runs before any lock is taken.
        if (model.isPersistent())
            throw new UxBuilderSchemaServiceException(CdError.create(UxErrorCode.BUILDER_MODEL_PERSISTENT));

        final UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
        // The model's revision number is handed to writeSchema together with the schema id.
        return service.writeSchema(schemaId,
                model.getRevNumber(),
                (lock, schema) -> {
                    final UxModelConverter converter = queryContext.getUxModelConverterFromUiModel(model);
                    // The cast assumes the converter chosen for this model yields a hierarchy
                    // level definition. Any other result fails here with a ClassCastException.
                    final IOlapBuilderBaseHierarchyLevelDef level = (IOlapBuilderBaseHierarchyLevelDef) converter.convertToServerModel(queryContext, model);
                    UxBuilderHierarchyReference hierarchyRef = schema.getExistingHierarchy(lock, hierarchyName);
                    // Rejects the add when the hierarchy already has a level with the same name.
                    // For example, adding "Year" to a hierarchy that holds "Year" throws
                    // LEVEL_NAME_DUPLICATED, and nothing is added or saved.
                    if (hierarchyRef.hierarchy.getLevelForUX(level.getName()) != null)
                        throw new OlapBuilderErrorException(OlapBuilderErrorCode.LEVEL_NAME_DUPLICATED, level.getName( ));
                    hierarchyRef.hierarchy.addLevelForUX(level);
                    // The unique name is built after addLevelForUX from the resolved dimension,
                    // hierarchy and new level. The save message and the navigation target both use
                    // it.
                    final UxBuilderLevelUniqueName levelName = UxBuilderLevelUniqueName.create(hierarchyRef.dimension,
                            hierarchyRef.hierarchy,
                            level);

                    service.saveSchemaDef(queryContext.getUserName(), lock, schema, "add level: " + levelName.asString());
                    // Builds the use case for viewing the new level with no setup. The reply's
                    // NAVIGATE continuation then sends the client to it.
                    final UxUseCase levelUC = UxLevelQueryMeta.createUseCase(queryContext, UxActionSetup.NONE, schemaId, levelName);
                    return UxReply.actionSuccess(
                            new UxActionContinuation(UxActionContinuationKind.NAVIGATE, levelUC)
                    );
                }
        );
    }
}
