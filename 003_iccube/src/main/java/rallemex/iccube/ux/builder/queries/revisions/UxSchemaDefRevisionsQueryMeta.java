/*
 * Describes the schema-definition revisions query through one shared instance. That instance
 * parses requests into UxSchemaDefRevisionsQuery with the request's table options, files the query
 * under the revisions group and offers a refresh action. Static helpers build the action and use
 * case that open the list, optionally preset to show only bookmarked revisions.
 */
package rallemex.iccube.ux.builder.queries.revisions;

import rallemex.iccube.ux.admin.queries.utils.UxArrays;
import rallemex.iccube.ux.builder.UxSchemaBuilderQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.usecase.UxBuilderUseCaseName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.table.UxTableOptions;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.common.usecase.UxUseCaseBuilder;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.console.queries.refresh.UxRefreshQueryMeta;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxSchemaDefRevisionsQueryMeta
     extends UxSchemaBuilderQueryMeta {
    /**
     * Shared instance used as the query meta by both static helpers below.
     */
    public final static UxSchemaDefRevisionsQueryMeta SchemaDefRevisions = new UxSchemaDefRevisionsQueryMeta();

    protected UxSchemaDefRevisionsQueryMeta() {
        super(UxConsoleConstants.QueryName.SchemaDefRevisions);
    }

    @Override
    public String[] getGroup() {
        return new String[] {"revisions"};
    }

    @Override
    protected List<UxAction> doCreateActions(UxQueryContext context, UxSchemaId schemaId) {
        // The only action offered on this list is a refresh.
        return UxArrays.asList(
            UxRefreshQueryMeta.createAction(context)
        );
    }

    @Override
    protected UxQuery doParseQuery(final UxServerRequestParams params, final UxSchemaId schemaId) throws UxQueryParserException {
        // Table options are passed on as read, and the query constructor accepts null for them.
        final UxTableOptions tableOptions = params.getTableOptions();
        return new UxSchemaDefRevisionsQuery(this, params.getRequestId(), schemaId, tableOptions);
    }

    public static @Nullable UxAction createAction(final UxQueryContext context, final UxSchemaId schemaId) {
        // Actions that open the list always use the bookmark-filtered use case.
        final UxUseCase useCase = createUseCase(context, schemaId, true);

        return new UxActionBuilder(context, SchemaDefRevisions, schemaId)
            .withUseCase(useCase)
            .withPlacement(1)
            .build();
    }

    public static @Nullable UxUseCase createUseCase(final UxQueryContext context,
                                                    final UxSchemaId schemaId,
                                                    final boolean withBookmark) {
        UxUseCaseBuilder builder = new UxUseCaseBuilder(context, SchemaDefRevisions, schemaId)
            .withId(UxBuilderUseCaseName.SchemaDefRevisions);

        // When withBookmark is true, the use case points at this query's URL with a filter naming
        // the schemaDefRevisionState filter of UxSchemaDefRevisionsQuery, of ENUM type, with value
        // BOOKMARK. When it is false, no URL is set on the builder.
        if (withBookmark) {
            builder = builder.withUrl(SchemaDefRevisions.createQueryUrl(schemaId).addParam("filter", "schemaDefRevisionState|ENUM|BOOKMARK"));
        }

        return builder.build(true);
    }
}
