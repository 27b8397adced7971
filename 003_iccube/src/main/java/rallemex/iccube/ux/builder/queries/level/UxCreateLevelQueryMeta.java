/*
 * Describes the create-level query: it parses a request into a UxCreateLevelQuery and builds the
 * URL that carries the hierarchy name. It also builds the use case and the action that lead to
 * that URL. Both static helpers go through the shared CreateLevel instance, so the URL they build
 * and the parser agree on the hierarchyName parameter.
 */
package rallemex.iccube.ux.builder.queries.level;

import rallemex.iccube.ux.builder.UxSchemaBuilderQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderHierarchyUniqueName;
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

public class UxCreateLevelQueryMeta extends UxSchemaBuilderQueryMeta {
    /**
     * Shared instance used by createUseCase and createAction for the query name, URL and builders.
     */
    public static final UxCreateLevelQueryMeta CreateLevel = new UxCreateLevelQueryMeta();

    protected UxCreateLevelQueryMeta() {
        super(UxConsoleConstants.QueryName.CreateLevel);
    }

    @Override
    public boolean isCreate() {
        // Always true: this meta describes a query that creates a level.
        return true;
    }

    @Override
    protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
        // Reads the same hierarchyName key that createQueryUrl writes, so URLs built here parse
        // back into a UxCreateLevelQuery.
        UxBuilderHierarchyUniqueName hierarchyName = params.getExistingHierarchyNameParameter("hierarchyName");
        return new UxCreateLevelQuery(this, params.getRequestId(), schemaId, hierarchyName);
    }

    public UxUrl createQueryUrl(UxSchemaId schemaId, UxBuilderHierarchyUniqueName hierarchyName) {
        return createQueryUrl(schemaId).addParam("hierarchyName", hierarchyName.asUrlParam());
    }

    @Nullable
    public static UxUseCase createUseCase(UxQueryContext context, UxSchemaId schemaId, UxBuilderHierarchyUniqueName hierarchyName) {
        UxUrl url = CreateLevel.createQueryUrl(schemaId, hierarchyName);
        // The id is the query name itself, the same for every hierarchy, while the extra
        // navigation key is derived from the hierarchy name and the use case hangs under the
        // semantic layer. It always calls build(true), unlike UxLevelQueryMeta, which passes false
        // for the NONE setup.
        return new UxUseCaseBuilder(context, CreateLevel, schemaId)
                .withId(CreateLevel.queryName.name())
                .withExtraNavigationKeyId(UxExtraNavigationKeyId.create(UxExtraNavigationNodeId.create(hierarchyName)))
                .withParentId(UxBuilderUseCaseName.SemanticLayer)
                .withUrl(url)
                .build(true);
    }

    @Nullable
    public static UxAction createAction(UxQueryContext context, UxSchemaId schemaId,
                                        UxBuilderHierarchyUniqueName hierarchyName, int placement) {
        // The action embeds the create-level use case and passes placement through unchanged;
        // UxLevelQueryMeta calls this with 2.
        UxUseCase useCase = createUseCase(context, schemaId, hierarchyName);
        return new UxActionBuilder(context, CreateLevel, schemaId)
                .withPlacement(placement)
                .withUseCase(useCase)
                .build();
    }
}
