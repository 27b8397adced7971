/*
 * Registers the console query that executes a REST call. parseQuery reads method, url and args
 * from the request parameters into a UxRestApiConsoleExecuteQuery. Authorization defers to the
 * REST API console query's own check, so access to both follows the same rule. createAction builds
 * the action the console page offers, declaring the same three string fields that parseQuery
 * reads.
 */
package rallemex.iccube.ux.admin.queries.restapi;

import rallemex.iccube.ux.UxActionContinuationKind;
import rallemex.iccube.ux.admin.queries.UxAdminQueryMeta;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.field.UxField;
import rallemex.iccube.ux.common.field.UxFieldMeta;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.field.UxFieldValue;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxRestApiConsoleExecuteQueryMeta extends UxAdminQueryMeta {
    /**
     * Shared singleton, passed both to each parsed query and to the action builder.
     */
    public static final UxRestApiConsoleExecuteQueryMeta RestApiConsoleExecute = new UxRestApiConsoleExecuteQueryMeta();

    protected UxRestApiConsoleExecuteQueryMeta() {
        super(UxConsoleConstants.QueryName.RestApiConsoleExecute);
    }

    @Override
    public boolean isAuthorized(UxQueryContext context) {
        // Whoever may open the REST API console may also execute calls from it.
        return UxRestApiConsoleQueryMeta.RestApiConsole.isAuthorized(context);
    }

    @Override
    public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
        String method = params.getExistingStringParameter("method");
        String url = params.getExistingStringParameter("url");
        // args may be absent and then arrives as null, which the query treats as an empty body.
        String args = params.getStringParameter("args");
        return new UxRestApiConsoleExecuteQuery(this, params.getRequestId(), method, url, args);
    }

    @Nullable
    public static UxAction createAction(UxQueryContext context) {
        UxBabylonService babylon = context.getUxBabylonService();
        // The three fields differ only in the last UxFieldMeta flag, which is set for method and
        // url and cleared for args, matching the two parameters parseQuery reads as existing.
        return new UxActionBuilder(context, RestApiConsoleExecute)
                .withPlacement(1)
                .withContinuation(UxActionContinuationKind.RESULT)
                .withParams(
                        new UxField(babylon,
                                "method",
                                new UxFieldMeta(UxFieldTypes.STRING, true, false, true),
                                new UxFieldValue()),
                        new UxField(babylon,
                                "url",
                                new UxFieldMeta(UxFieldTypes.STRING, true, false, true),
                                new UxFieldValue()),
                        new UxField(babylon,
                                "args",
                                new UxFieldMeta(UxFieldTypes.STRING, true, false, false),
                                new UxFieldValue())
                )
                .build();
    }
}
