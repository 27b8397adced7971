/*
 * Describes the request-progress continuation query and links it to its executable form.
 * isAuthorized reuses the requests-list rule. parseQuery reads the required "uuid" parameter,
 * which may raise UxQueryParserException, and builds a UxRequestProgressContinuationQuery bound to
 * the server request id. createAction declares the client action: a single STRING field named uuid
 * with an empty value, which the client fills before the call, plus the attribute value 512.
 */
package rallemex.iccube.ux.admin.queries.runtime.request;

import rallemex.iccube.ux.admin.queries.runtime.UxRuntimeQueryMeta;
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

public class UxRequestProgressContinuationQueryMeta extends UxRuntimeQueryMeta {

    /**
     * Shared instance, used as the query description by createAction.
     */
    public static final UxRequestProgressContinuationQueryMeta RequestProgressContinuation = new UxRequestProgressContinuationQueryMeta();


    public UxRequestProgressContinuationQueryMeta() {
        super(UxConsoleConstants.QueryName.RequestProgressContinuation);
    }

    @Override
    public boolean isAuthorized(UxQueryContext context) {
        return UxRequestsQueryMeta.Requests.isAuthorized(context);
    }

    @Override
    public UxQuery parseQuery(final UxServerRequestParams params) throws UxQueryParserException {
        // The parameter is required; parsing fails through the declared exception rather than
        // passing a null uuid on.
        String uuid = params.getExistingStringParameter("uuid");
        return new UxRequestProgressContinuationQuery(this, params.getRequestId(), uuid);
    }

    @Nullable
    public static UxAction createAction(UxQueryContext context) {
        UxBabylonService babylon = context.getUxBabylonService();

        // The uuid field starts empty, because the request it refers to is only known when the
        // action is fired.
        return new UxActionBuilder(context, RequestProgressContinuation)
                .withParams(
                        new UxField(babylon, "uuid", new UxFieldMeta(UxFieldTypes.STRING, false, false, true), new UxFieldValue())
                )
                .withAttrs(512)
                .build();
    }

}
