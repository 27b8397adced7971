/*
 * Base for admin console queries: it adds the admin use cases to a reply and offers a helper that
 * turns numbers into integer text. Subclasses supply the query itself, while this class only
 * shapes the use-case part of the reply.
 */
package rallemex.iccube.ux.admin.queries;

import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.common.app.UxAppType;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxPayloadReply;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.console.queries.init.UxConsoleInitDataQuery;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.util.List;

public abstract class UxAdminQuery extends UxQuery {

    protected UxAdminQuery(UxQueryMeta meta, OlapRequestId requestId) {
        super(meta, requestId);
    }

    @Override
    protected void attachUseCases(UxQueryContext queryContext, UxPayloadReply reply) {
        final UxAppType appType = queryContext.getAppType();
        // Inside the admin app nothing is attached; other apps receive the admin use cases under
        // the translated admin title.
        if (appType == UxAppType.admin)
            return;

        UxBabylonService babylon = queryContext.getUxBabylonService();
        String appTitle = babylon.translate("appAdminTitle");

        List<UxUseCase> useCases = UxConsoleInitDataQuery.setupAdminUseCases(queryContext);
        reply.withUseCases(appTitle, useCases, null);
    }

    /**
     * Integer text of a number or numeric string; other values as they are.
     */
    protected static String i(Object value) {
        // Numbers are truncated by intValue, so 3.7 gives "3". Strings are trimmed, then tried as
        // an integer, then as a double, so " 42 " gives "42", "3.9" gives "3" and "abc" stays
        // "abc".
        if (value instanceof Number number)
            return String.valueOf(number.intValue());

        if (value instanceof String s) {
            try {
                return String.valueOf(Integer.valueOf(s.trim()));
            } catch (NumberFormatException ignore) {
                try {
                    return String.valueOf((int) Double.parseDouble(s.trim()));
                } catch (NumberFormatException ignore2) {
                    return String.valueOf(value);
                }
            }
        }

        // Any other value, null included, goes through String.valueOf, so null gives "null".
        return String.valueOf(value);
    }
}
