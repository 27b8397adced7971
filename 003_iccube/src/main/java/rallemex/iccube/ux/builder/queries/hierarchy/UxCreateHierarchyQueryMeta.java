/*
 * Defines the create-hierarchy query: one shared instance names it, turns request parameters into
 * a query for a dimension, and builds the URL, use case and action that point at it. isCreate
 * answers true for this query.
 */
package rallemex.iccube.ux.builder.queries.hierarchy;

import rallemex.iccube.ux.builder.UxSchemaBuilderQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderDimensionUniqueName;
import rallemex.iccube.ux.builder.model.UxExtraNavigationKeyId;
import rallemex.iccube.ux.builder.model.UxExtraNavigationNodeId;
import rallemex.iccube.ux.builder.usecase.UxBuilderUseCaseName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.common.usecase.UxUseCaseBuilder;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxCreateHierarchyQueryMeta extends UxSchemaBuilderQueryMeta {

    /**
     * Shared instance that the static factories below use to name the query and build its URL.
     */
    public static final UxCreateHierarchyQueryMeta CreateHierarchy = new UxCreateHierarchyQueryMeta();

    protected UxCreateHierarchyQueryMeta() {
        super(UxConsoleConstants.QueryName.CreateHierarchy);
    }

    @Override
    public boolean isCreate() {
        return true;
    }

    @Override
    protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
        // Reads the "dimensionName" parameter through the getter for existing dimensions; a
        // parsing failure comes out as UxQueryParserException.
        UxBuilderDimensionUniqueName dimensionName = params.getExistingDimensionNameParameter("dimensionName");
        return new UxCreateHierarchyQuery(this, params.getRequestId(), schemaId, dimensionName);
    }

    public UxUrl createQueryUrl(UxSchemaId schemaId, UxBuilderDimensionUniqueName dimensionName) {
        // Writes the dimension under "dimensionName", the key doParseQuery reads, so a built URL
        // parses back to the same dimension.
        return this.createQueryUrl(schemaId)
                .addParam("dimensionName", dimensionName.asUrlParam());
    }

    @Nullable
    public static UxUseCase createUseCase(UxQueryContext context, UxSchemaId schemaId, UxBuilderDimensionUniqueName dimensionName) {
        // Builds a use case whose id is the query name, placed under the semantic layer, keyed for
        // navigation by the dimension and pointing at this query's URL.
        UxUrl url = CreateHierarchy.createQueryUrl(schemaId, dimensionName);
        return new UxUseCaseBuilder(context, CreateHierarchy, schemaId)
                .withId(CreateHierarchy.queryName.name())
                .withExtraNavigationKeyId(UxExtraNavigationKeyId.create(UxExtraNavigationNodeId.create(dimensionName)))
                .withParentId(UxBuilderUseCaseName.SemanticLayer)
                .withUrl(url)
                .build(true);
    }

    @Nullable
    public static UxAction createAction(UxQueryContext context, UxSchemaId schemaId, UxBuilderDimensionUniqueName dimensionName, int placement) {
        // Wraps that use case in an action at the given placement; the use case may be null, as
        // its factory is marked nullable.
        UxUseCase useCase = createUseCase(context, schemaId, dimensionName);
        return new UxActionBuilder(context, CreateHierarchy, schemaId)
                .withPlacement(placement)
                .withUseCase(useCase)
                .build();
    }
}
