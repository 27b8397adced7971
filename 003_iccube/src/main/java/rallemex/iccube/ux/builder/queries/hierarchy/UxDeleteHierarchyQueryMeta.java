/*
 * Defines the delete-hierarchy query: the shared instance turns the "hierarchyName" parameter into
 * a delete query and builds its URL. It also creates an ok/cancel action whose continuation leads
 * back to the use case of the dimension that owns the hierarchy.
 */
package rallemex.iccube.ux.builder.queries.hierarchy;

import rallemex.iccube.ux.builder.UxSchemaBuilderQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderDimensionUniqueName;
import rallemex.iccube.ux.builder.model.UxBuilderHierarchyUniqueName;
import rallemex.iccube.ux.builder.queries.dimension.UxDimensionQueryMeta;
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

public class UxDeleteHierarchyQueryMeta extends UxSchemaBuilderQueryMeta {

    public static final UxDeleteHierarchyQueryMeta DeleteHierarchy = new UxDeleteHierarchyQueryMeta();

    protected UxDeleteHierarchyQueryMeta() {
        super(UxConsoleConstants.QueryName.DeleteHierarchy);
    }

    @Override
    protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
        // The "hierarchyName" key here is the same key createQueryUrl writes, so URLs built below
        // parse back to the same hierarchy.
        UxBuilderHierarchyUniqueName hierarchyName = params.getExistingHierarchyNameParameter("hierarchyName");
        return new UxDeleteHierarchyQuery(this, params.getRequestId(), schemaId, hierarchyName);
    }

    public UxUrl createQueryUrl(UxSchemaId schemaId, UxBuilderHierarchyUniqueName tableName) {
        // Puts the given name under "hierarchyName"; the key must stay in step with doParseQuery.
        return this.createQueryUrl(schemaId)
                .addParam("hierarchyName", tableName.asUrlParam());
    }

    @Nullable
    public static UxAction createAction(UxQueryContext context, UxSchemaId schemaId, UxBuilderHierarchyUniqueName name) {
        UxBuilderDimensionUniqueName dimensionName = name.getDimensionUniqueName();
        // Without a dimension name no continuation can be built, so no delete action is offered
        // and null is returned.
        if (dimensionName == null) {
            return null;
        }
        // After the delete, the client continues to the owning dimension's use case, built with
        // null and true for its remaining arguments.
        UxUseCase continuation = UxDimensionQueryMeta.createUseCase(context, schemaId, null, dimensionName, true);

        return new UxActionBuilder(context, DeleteHierarchy, schemaId)
                .withOkCancelWithParam(name.getHierarchyName())
                .withUrl(DeleteHierarchy.createQueryUrl(schemaId, name))
                .withContinuation(continuation)
                .build();
    }
}
