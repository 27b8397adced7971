/*
 * Describes the request-progress-info query and links it to UxRequestProgressInfoQuery.
 * isAuthorized reuses the requests-list rule. parseQuery requires the "uuid" parameter and may
 * raise UxQueryParserException if it is absent. createAction declares the client action with one
 * empty STRING field named uuid, a RESULT continuation and the attribute value 512. The
 * continuation is what separates this action from the progress-continuation one, which otherwise
 * has the same uuid field and attributes.
 */
package rallemex.iccube.ux.admin.queries.runtime.request;

import rallemex.iccube.ux.UxActionContinuationKind;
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

public class UxRequestProgressInfoQueryMeta extends UxRuntimeQueryMeta {

    /**
     * Shared instance, used as the query description by createAction.
     */
    public static final UxRequestProgressInfoQueryMeta RequestProgressInfo = new UxRequestProgressInfoQueryMeta();


    public UxRequestProgressInfoQueryMeta() {
        super(UxConsoleConstants.QueryName.RequestProgressInfo);
    }

    @Override
    public boolean isAuthorized(UxQueryContext context) {
        return UxRequestsQueryMeta.Requests.isAuthorized(context);
    }

    @Override
    public UxQuery parseQuery(final UxServerRequestParams params) throws UxQueryParserException {
        String uuid = params.getExistingStringParameter("uuid");
        return new UxRequestProgressInfoQuery(this, params.getRequestId(), uuid);
    }

    @Nullable
    public static UxAction createAction(UxQueryContext context) {
        UxBabylonService babylon = context.getUxBabylonService();

        // The RESULT continuation sends the UxRequestProgressInfo payload back to the caller
        // instead of triggering navigation.
        return new UxActionBuilder(context, RequestProgressInfo)
                .withParams(
                        new UxField(babylon, "uuid", new UxFieldMeta(UxFieldTypes.STRING, false, false, true), new UxFieldValue())
                )
                .withContinuation(UxActionContinuationKind.RESULT)
                .withAttrs(512)
                .build();
    }

}
