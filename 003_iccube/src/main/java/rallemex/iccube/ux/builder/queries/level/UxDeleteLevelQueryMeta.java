/*
 * Describes the delete-level query: parsing reads the level name from the levelName parameter.
 * createAction builds the delete action that UxLevelQueryMeta adds to a level's use case. That
 * action targets this query's URL and carries the owning hierarchy's use case as its continuation.
 */
package rallemex.iccube.ux.builder.queries.level;

import rallemex.iccube.ux.builder.UxSchemaBuilderQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderHierarchyUniqueName;
import rallemex.iccube.ux.builder.model.UxBuilderLevelUniqueName;
import rallemex.iccube.ux.builder.queries.hierarchy.UxHierarchyQueryMeta;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxDeleteLevelQueryMeta extends UxSchemaBuilderQueryMeta {
    public static final UxDeleteLevelQueryMeta DeleteLevel = new UxDeleteLevelQueryMeta();

    protected UxDeleteLevelQueryMeta() {
        super(UxConsoleConstants.QueryName.DeleteLevel);
    }

    @Override
    protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
        // Same levelName key that createQueryUrl writes, so URLs built here parse back into a
        // UxDeleteLevelQuery.
        UxBuilderLevelUniqueName levelName = params.getExistingLevelNameParameter("levelName");
        return new UxDeleteLevelQuery(this, params.getRequestId(), schemaId, levelName);
    }

    public UxUrl createQueryUrl(UxSchemaId schemaId, UxBuilderLevelUniqueName levelName) {
        return createQueryUrl(schemaId).addParam("levelName", levelName.asUrlParam());
    }

    @Nullable
    public static UxAction createAction(UxQueryContext context, UxSchemaId schemaId, UxBuilderLevelUniqueName name) {
        UxBuilderHierarchyUniqueName hierarchyUniqueName = name.getHierarchyUniqueName();
        // A level name without a hierarchy part yields no action; UxLevelQueryMeta adds the
        // returned null to its action list as it is.
        if (hierarchyUniqueName == null) {
            return null;
        }

        // The continuation is the hierarchy's use case, built from the hierarchy part of the level
        // name.
        UxUseCase continuation = UxHierarchyQueryMeta.createUseCase(context, schemaId, null, hierarchyUniqueName, true);
        return new UxActionBuilder(context, DeleteLevel, schemaId)
                .withOkCancelWithParam(name.getLevelName())
                .withUrl(DeleteLevel.createQueryUrl(schemaId, name))
                .withContinuation(continuation)
                .build();
    }
}
