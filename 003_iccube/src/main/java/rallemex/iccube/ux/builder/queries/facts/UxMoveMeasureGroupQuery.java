/*
 * Moves one measure group from one cube to another in the persistent schema. Under a write lock,
 * it asks the schema to perform the move. If the move yields no reference, it replies with success
 * and saves nothing. Otherwise it saves the schema definition with a message naming the group and
 * the target cube, and, unless the request came from the table, the reply navigates to the moved
 * group.
 */
package rallemex.iccube.ux.builder.queries.facts;

import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.UxActionContinuationKind;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderMeasureGroupReference;
import rallemex.iccube.ux.builder.model.UxBuilderMeasureGroupUniqueName;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.action.UxActionContinuation;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;

import org.jetbrains.annotations.Nullable;

public class UxMoveMeasureGroupQuery extends UxSchemaBuilderQuery {
    /**
     * Tells where the request was issued; only the exact value "table" changes the behaviour.
     */
    @Nullable
    private final String info;

    private final UxBuilderMeasureGroupUniqueName measureGroupName;
    private final String cubeName;
    private final String newCubeName;

    public UxMoveMeasureGroupQuery(
        UxQueryMeta meta, OlapRequestId requestId, @Nullable String info, UxSchemaId schemaId,
        UxBuilderMeasureGroupUniqueName measureGroupName, String cubeName, String newCubeName
    ) {
        super(meta, requestId, schemaId);
        this.info = info;
        this.measureGroupName = measureGroupName;
        this.cubeName = cubeName;
        this.newCubeName = newCubeName;
    }

    @Override
    protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) throws UxBuilderSchemaServiceException {
        UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
        // The revision passed to writeSchema is -1, unlike the save query, which passes the client
        // model's revision.
        return service.writeSchema(schemaId, -1, (lock, schema) ->
            {
            UxBuilderMeasureGroupReference movedMeasureGroup = schema.moveMeasureGroup(lock, measureGroupName, cubeName, newCubeName);
            // A null move result ends the callback with a plain success before saveSchemaDef, so
            // no schema definition is written.
            if (movedMeasureGroup == null) {
                return UxReply.actionSuccess();
            }

            service.saveSchemaDef(queryContext.getUserName(), lock, schema,
                "move measure group: " + measureGroupName.asString() + " to: " + newCubeName
            );

            // no navigation when the move was triggered from the table
            UxActionContinuation continuation = null;
            // Putting the constant first keeps a null info from throwing; a null info counts as
            // not coming from the table, so a navigation is added.
            if (!"table".equals(info)) {
                // The target is built from the moved reference's cube and measure group, not from
                // the request's measureGroupName.
                UxBuilderMeasureGroupUniqueName factsName = UxBuilderMeasureGroupUniqueName.create(
                    movedMeasureGroup.cube, movedMeasureGroup.measureGroup
                );

                continuation = new UxActionContinuation(UxActionContinuationKind.NAVIGATE,
                    UxMeasureGroupQueryMeta.createUseCase(queryContext, schemaId, null, factsName)
                );
            }

            // The continuation is still null for table requests, so the reply carries no
            // navigation.
            return UxReply.actionSuccess(continuation);
            }
        );
    }
}
