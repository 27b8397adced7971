/*
 * Copies an existing builder schema definition under a new name, with an optional description and
 * group, and sends the client to the builder home of the copy. The copy is saved inside the
 * persistent service's writeSchema callback, and the lock it provides is handed on to the save.
 * The reply is a NAVIGATE continuation carrying the BuilderHomeS use case for the new schema.
 */
package rallemex.iccube.ux.builder.queries.schema;

import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.UxActionContinuationKind;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.builder.usecase.UxBuilderUseCaseName;
import rallemex.iccube.ux.common.action.UxActionContinuation;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.usecase.UxUseCase;

import org.jetbrains.annotations.Nullable;

public class UxDuplicateSchemaDefQuery extends UxSchemaBuilderQuery {
    /**
     * Name of the copy is required; description and group may be null.
     */
    private final String dupSchemaName;
    private final String dupSchemaDescription;
    private final String dupSchemaGroup;

    public UxDuplicateSchemaDefQuery(UxQueryMeta meta, OlapRequestId requestId, UxSchemaId schemaId,
                                     String dupSchemaName, @Nullable String dupSchemaDescription,
                                     @Nullable String dupSchemaGroup) {
        super(meta, requestId, schemaId);

        this.dupSchemaName = dupSchemaName;
        this.dupSchemaDescription = dupSchemaDescription;
        this.dupSchemaGroup = dupSchemaGroup;
    }

    @Override
    protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext)
            throws UxBuilderSchemaServiceException {
        UxBuilderSchemaService service = queryContext.getPersistentSchemaService();

        // writeSchema is used instead of readSchema because the callback saves a new definition;
        // the lock it supplies is passed to the save.
        return service.writeSchema(schemaId, -1, (lock, schema) -> {
            // The current user name is recorded as the one who saved the duplicate.
            service.saveSchemaDefForDuplicate(queryContext.getUserName(), lock, schema,
                    dupSchemaName, dupSchemaDescription, dupSchemaGroup);

            // The new id is built from the duplicate's name alone, with null as its second part.
            UxSchemaId dupSchemaId = new UxSchemaId(dupSchemaName, null);
            UxUseCase useCase = queryContext.getUseCase(UxBuilderUseCaseName.BuilderHomeS, dupSchemaId);
            // NAVIGATE moves the client to the copy's builder home rather than running another
            // action.
            UxActionContinuation continuation = new UxActionContinuation(UxActionContinuationKind.NAVIGATE, useCase);

            return UxReply.actionSuccess(continuation);
        });
    }
}
