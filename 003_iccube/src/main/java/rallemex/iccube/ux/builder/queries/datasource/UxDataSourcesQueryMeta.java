/*
 * Registers the data source list query. It parses the table options from the request into a
 * `UxDataSourcesQuery`, and offers schema-level actions to refresh all data sources and to create
 * a new one. It also supplies a fixed help link and the "dataIntegration" group.
 */
package rallemex.iccube.ux.builder.queries.datasource;

import rallemex.iccube.ux.admin.queries.utils.UxArrays;
import rallemex.iccube.ux.builder.UxSchemaBuilderQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.queries.datasource.create.UxCreateDataSourceQueryMeta;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.table.UxTableOptions;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.common.url.UxUrlConstants;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxDataSourcesQueryMeta extends UxSchemaBuilderQueryMeta {
    /**
     * Shared instance referenced wherever the data source list query is needed.
     */
    public static final UxDataSourcesQueryMeta DataSources = new UxDataSourcesQueryMeta();

    protected UxDataSourcesQueryMeta() {
        super(UxConsoleConstants.QueryName.DataSources);
    }

    @Override
    @Nullable
    public UxUrl helpUrl() {
        return UxUrlConstants.HELP_SCHEMA_DATASOURCES;
    }

    @Override
    public String[] getGroup() {
        // A new array is returned on each call, so a caller cannot alter the shared group.
        return new String[]{"dataIntegration"};
    }

    @Override
    protected List<UxAction> doCreateActions(UxQueryContext context, UxSchemaId schemaId) {
        // The refresh action comes before the create action in the returned list.
        return UxArrays.asList(
                UxRefreshDataSourcesQueryMeta.createAction(context, schemaId),
                UxCreateDataSourceQueryMeta.createAction(context, schemaId)
        );
    }

    @Override
    protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
        // Null table options are passed through; `UxDataSourcesQuery` fills defaults at execution
        // time.
        final UxTableOptions tableOptions = params.getTableOptions();
        return new UxDataSourcesQuery(this, params.getRequestId(), tableOptions, schemaId);
    }
}
