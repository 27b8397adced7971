/*
 * Registers the dashboards home as a query descriptor through a single shared instance built by a
 * private constructor. It marks itself as a home entry and grants access when the context reports
 * app reporting enabled. It points at the dashboards app URL. Parsing request parameters never
 * yields a query.
 */
package rallemex.iccube.ux.dashboards;

import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.common.url.UxUrlConstants;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

public class UxDashboardsHomeQueryMeta extends UxQueryMeta {

    public static final UxDashboardsHomeQueryMeta DashboardsHome = new UxDashboardsHomeQueryMeta();

    private UxDashboardsHomeQueryMeta() {
        super(UxConsoleConstants.QueryName.DashboardsHome);
    }

    @Override
    public boolean isHome() {
        return true;
    }

    @Override
    public boolean isAuthorized(UxQueryContext context) {
        // Access depends only on this context flag; no other permission is checked here.
        return context.isAppReportingEnabled();
    }

    @Override
    public UxUrl createQueryUrl() {
        return UxUrlConstants.APP_URL_DASHBOARDS;
    }

    @Override
    public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
        throw new UxQueryParserException(UxErrorCode.REQUEST_UNKNOWN, "DashboardsHome");
    }
}
