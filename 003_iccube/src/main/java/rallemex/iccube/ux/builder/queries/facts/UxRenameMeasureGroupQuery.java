/*
 * Holds one rename measure group request, built by UxRenameMeasureGroupQueryMeta. It keeps the
 * optional info text, the unique name of the group to rename and the new name, and passes the
 * query meta, request id and schema id to the base schema builder query.
 */
package rallemex.iccube.ux.builder.queries.facts;

import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderMeasureGroupUniqueName;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;

import org.jetbrains.annotations.Nullable;

public class UxRenameMeasureGroupQuery extends UxSchemaBuilderQuery {
    /**
     * Null when the request carries no info parameter.
     */
    @Nullable
    private final String info;

    /**
     * Identifies the existing group; the new name is a plain string taken from the
     * "newMeasureGroupName" parameter.
     */
    private final UxBuilderMeasureGroupUniqueName measureGroupName;
    private final String newMeasureGroupName;

    public UxRenameMeasureGroupQuery(
        UxQueryMeta meta, OlapRequestId requestId, @Nullable String info, UxSchemaId schemaId,
        UxBuilderMeasureGroupUniqueName measureGroupName, String newMeasureGroupName
    ) {
        super(meta, requestId, schemaId);
        this.info = info;
        this.measureGroupName = measureGroupName;
        this.newMeasureGroupName = newMeasureGroupName;
    }

    @Override
    protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) throws UxBuilderSchemaServiceException {
        throw new RuntimeException();
    }
}
