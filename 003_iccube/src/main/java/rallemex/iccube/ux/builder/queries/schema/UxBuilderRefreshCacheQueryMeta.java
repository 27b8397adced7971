/*
 * Describes the cache refresh query through one shared instance, whose createAction offers the
 * refresh behind an OK/Cancel confirmation.
 */
package rallemex.iccube.ux.builder.queries.schema;

import rallemex.iccube.ux.builder.UxBuilderQueryMeta;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxBuilderRefreshCacheQueryMeta
    extends UxBuilderQueryMeta {
    public final static UxBuilderRefreshCacheQueryMeta BuilderRefreshCache = new UxBuilderRefreshCacheQueryMeta();

    /**
     * The private constructor keeps BuilderRefreshCache the only instance.
     */
    private UxBuilderRefreshCacheQueryMeta() {
        super(UxConsoleConstants.QueryName.BuilderRefreshCache);
    }

    @Override
    public boolean isAuthorized(UxQueryContext context) {
        // Authorization stays exactly as UxBuilderQueryMeta decides it.
        return super.isAuthorized(context);
    }

    @Override
    public UxQuery parseQuery(UxServerRequestParams params) {
        return new UxBuilderRefreshCacheQuery(this, params.getRequestId());
    }

    public static @Nullable UxAction createAction(final UxQueryContext context) {
        return new UxActionBuilder(context, BuilderRefreshCache)
            .withPlacement(1)
            .withOkCancel()
            .build();
    }
}
