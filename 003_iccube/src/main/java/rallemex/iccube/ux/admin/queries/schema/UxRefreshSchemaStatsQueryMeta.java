/*
 * createAction builds a URL on the shared instance carrying a schemaName parameter, and parseQuery
 * reads that same parameter back into a UxRefreshSchemaStatsQuery.
 */
package rallemex.iccube.ux.admin.queries.schema;

import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxRefreshSchemaStatsQueryMeta extends UxAbstractSchemaQueryMeta {
    /**
     * Shared instance used by createAction; the constructor is public, so other instances can also
     * be made.
     */
    public static final UxRefreshSchemaStatsQueryMeta RefreshSchemaStats = new UxRefreshSchemaStatsQueryMeta();

    public UxRefreshSchemaStatsQueryMeta() {
        super(UxConsoleConstants.QueryName.RefreshSchemaStats);
    }

    @Override
    public UxQuery parseQuery(UxServerRequestParams params) {
        // Optional parameter; when it is absent the query gets null and refreshes nothing.
        String schemaName = params.getStringParameter("schemaName");

        return new UxRefreshSchemaStatsQuery(this, params.getRequestId(), schemaName);
    }

    public UxUrl createQueryUrl(String schemaName) {
        // The parameter name must match the one parseQuery reads.
        return createQueryUrl().addParam("schemaName", schemaName);
    }

    public static @Nullable UxAction createAction(UxQueryContext context, String schemaName) {
        UxUrl url = RefreshSchemaStats.createQueryUrl(schemaName);

        return new UxActionBuilder(context, RefreshSchemaStats)
            .withUrl(url)
            .build();
    }
}
