/*
 * Describes the revision directory listing query. It registers under its query name in the
 * revDirectories group, offers a refresh action, and leaves authorization to the parent. It turns
 * each request into a listing query that carries the request's table options.
 */
package rallemex.iccube.ux.builder.queries.revdirectories;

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

/**
 * Meta for builder revision directories query
 */
public class UxBuilderRevDirectoriesQueryMeta extends UxBuilderQueryMeta {

    /**
     * Shared instance, passed as the meta to each listing query that parseQuery creates.
     */
    public static final UxBuilderRevDirectoriesQueryMeta BuilderRevDirectories = new UxBuilderRevDirectoriesQueryMeta();

    protected UxBuilderRevDirectoriesQueryMeta() {
        super(UxConsoleConstants.QueryName.BuilderRevDirectories);
    }

    @Override
    public String[] getGroup() {
        return new String[]{ "revDirectories" };
    }

    @Override
    public boolean isAuthorized(UxQueryContext queryContext) {
        return super.isAuthorized(queryContext);
    }

    @Override
    public List<UxAction> createActions(UxQueryContext queryContext) {
        return UxArrays.asList(
                UxRefreshQueryMeta.createAction(queryContext)
        );
    }

    @Override
    public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
        // Table options may be null; the listing query then falls back to first-page defaults,
        // sorted ascending on the path column.
        UxTableOptions tableOptions = params.getTableOptions();

        return new UxBuilderRevDirectoriesQuery(this, params.getRequestId(), tableOptions);
    }

}
