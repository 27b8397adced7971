/*
 * Holds the logout console query as one shared meta instance and builds the client action that
 * triggers it. parseQuery turns each request into a new UxLogoutQuery. createAction pairs the
 * query with a RELOAD continuation and the redirect URL supplied by the authentication service.
 */
package rallemex.iccube.ux.console.queries.logout;

import rallemex.iccube.pub.authentication.IOlapAuthenticationService;
import rallemex.iccube.ux.UxActionContinuationKind;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.console.UxConsoleQueryMeta;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxLogoutQueryMeta extends UxConsoleQueryMeta {
    /**
     * Sole instance, since the constructor is private; createAction builds its action against it.
     */
    public static final UxLogoutQueryMeta Logout = new UxLogoutQueryMeta();

    private UxLogoutQueryMeta() {
        super(UxConsoleConstants.QueryName.Logout);
    }

    @Override
    public UxQuery parseQuery(final UxServerRequestParams params) {
        return new UxLogoutQuery(this, params);
    }

    @Nullable
    public static UxAction createAction(final UxQueryContext context) {
        IOlapAuthenticationService service = context.getAuthenticationService();
        // The redirect comes straight from the authentication service and is passed on unchanged
        // as a raw URL, together with a RELOAD continuation for the client once the logout
        // succeeds.
        String redirect = service.getLogoutRedirectUrl();
        return new UxActionBuilder(context, Logout)
                .withContinuation(UxActionContinuationKind.RELOAD)
                .withRawUrl(redirect)
                .build();
    }
}
