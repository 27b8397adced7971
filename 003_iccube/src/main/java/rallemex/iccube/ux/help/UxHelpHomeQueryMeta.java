/*
 * Describes the help home entry of the console as one shared instance. It reports itself as a home
 * query, admits every query context without a permission check, and points to the application help
 * URL. It is never built from a request: parsing always fails with an unknown-request error that
 * carries the name HelpHome.
 */
package rallemex.iccube.ux.help;

import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.common.url.UxUrlConstants;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

public class UxHelpHomeQueryMeta extends UxQueryMeta {
    public static final UxHelpHomeQueryMeta HelpHome = new UxHelpHomeQueryMeta();

    private UxHelpHomeQueryMeta() {
        super(UxConsoleConstants.QueryName.HelpHome);
    }

    @Override
    public boolean isHome() {
        return true;
    }

    @Override
    public boolean isAuthorized(UxQueryContext context) {
        return true;
    }

    @Override
    public UxUrl createQueryUrl() {
        return UxUrlConstants.APP_URL_HELP;
    }

    @Override
    public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
        // No request parameters can produce a query for this entry, so parsing always throws.
        throw new UxQueryParserException(UxErrorCode.REQUEST_UNKNOWN, "HelpHome");
    }

}
