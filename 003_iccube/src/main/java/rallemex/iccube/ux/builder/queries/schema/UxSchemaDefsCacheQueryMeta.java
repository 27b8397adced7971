/*
 * Defines the query for the schema-definitions cache page. One shared instance is registered under
 * its query name. It offers a plain refresh and a cache refresh, and turns request parameters into
 * a UxSchemaDefsCacheQuery that carries the request id and the optional table options.
 */
package rallemex.iccube.ux.builder.queries.schema;

import rallemex.iccube.ux.admin.queries.utils.UxArrays;
import rallemex.iccube.ux.builder.UxBuilderQueryMeta;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.table.UxTableOptions;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.console.queries.refresh.UxRefreshQueryMeta;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UxSchemaDefsCacheQueryMeta extends UxBuilderQueryMeta {
    /**
     * Shared instance; the constructor is protected, so code outside the package and outside
     * subclasses uses this constant.
     */
    public final static UxSchemaDefsCacheQueryMeta SchemaDefsCache = new UxSchemaDefsCacheQueryMeta();

    protected UxSchemaDefsCacheQueryMeta() {
        super(UxConsoleConstants.QueryName.SchemaDefsCache);
    }

    @Override
    public String[] getGroup() {
        // A new array is built on every call, so a caller that changes it does not affect later
        // calls.
        return new String[] {"schemaDefsCache"};
    }

    @Override
    public boolean isAuthorized(@NotNull UxQueryContext context) {
        // Adds no rule of its own and only delegates to the builder base check.
        return super.isAuthorized(context);
    }

    @NotNull
    @Override
    public List<UxAction> createActions(@NotNull UxQueryContext context) {
        // Both actions are built from the same context: the generic refresh comes first, then the
        // builder cache refresh.
        return UxArrays.asList(
            UxRefreshQueryMeta.createAction(context),
            UxBuilderRefreshCacheQueryMeta.createAction(context)
        );
    }

    @NotNull
    @Override
    public UxQuery parseQuery(@NotNull UxServerRequestParams params) throws UxQueryParserException {
        // Table options are null when the request carries none and are passed on as they are.
        @Nullable UxTableOptions tableOptions = params.getTableOptions();
        return new UxSchemaDefsCacheQuery(this, params.getRequestId(), tableOptions);
    }
}
