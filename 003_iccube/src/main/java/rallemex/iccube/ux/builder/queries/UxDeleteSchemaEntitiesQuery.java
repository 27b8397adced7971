/*
 * Deletes a chosen set of entities from a persistent schema and replies with a navigate
 * continuation back to the use case the request names. The meta builds the query from request
 * parameters. executeQueryForPersistentSchema then runs its work inside the writeSchema callback,
 * which supplies the lock and schema that deleteEntities and saveSchemaDef both take.
 */
package rallemex.iccube.ux.builder.queries;

import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.UxActionContinuationKind;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderEntityUniqueName;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.builder.usecase.UxBuilderUseCaseName;
import rallemex.iccube.ux.common.action.UxActionContinuation;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UxDeleteSchemaEntitiesQuery extends UxSchemaBuilderQuery {
    private final UxBuilderUseCaseName useCase;
    private final List<UxBuilderEntityUniqueName> names;

    public UxDeleteSchemaEntitiesQuery(
            final @NotNull UxQueryMeta meta, final @NotNull OlapRequestId requestId, final @NotNull UxSchemaId schemaId,
            final @NotNull UxBuilderUseCaseName useCase,
            final @Nullable List<UxBuilderEntityUniqueName> names
    ) {
        super(meta, requestId, schemaId);
        this.useCase = useCase;
        // A null selection becomes an empty list, so the query still runs but deletes and saves
        // nothing.
        this.names = names != null ? names : new ArrayList<>();
    }

    @NotNull
    @Override
    @SuppressWarnings("unchecked")
    protected UxReply executeQueryForPersistentSchema(final @NotNull UxQueryContext queryContext) throws UxBuilderSchemaServiceException {
        final UxBuilderSchemaService service = queryContext.getPersistentSchemaService();

        // Passes -1 as the revision, where the colors save passes the revision carried in its
        // model.
        return service.writeSchema(schemaId, -1, (lock, schema) -> {
            // With an empty selection no revision is written, yet the reply is still a success
            // that navigates back.
            if (!names.isEmpty()) {
                schema.deleteEntities(lock, useCase, names);
                // Saved under the same lock right after the delete; the label carries the count,
                // so three names give "delete (3) entities".
                service.saveSchemaDef(queryContext.getUserName(), lock, schema, "delete (" + names.size() + ") entities");
            }

            // Navigates to the use case named by the usecase parameter, for the same schema.
            final UxActionContinuation continuation = new UxActionContinuation(
                    UxActionContinuationKind.NAVIGATE, queryContext.getUseCase(useCase, schemaId)
            );
            return UxReply.actionSuccess(continuation);
        });
    }
}
