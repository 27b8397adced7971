/*
 * Defines the single shared query description for opening a request's MDX statement in the MDX
 * application. Permission checks are delegated to the requests-list query, so whoever may list
 * requests may also use this action. The static createAction builds the client action: it targets
 * the MDX application URL, uses an OPEN_EXTERNAL continuation and carries the initial schema name
 * and MDX text as two parameter fields. parseQuery turns an incoming call back into an executable
 * query bound to the server request id.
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
import rallemex.iccube.ux.common.url.UxUrlConstants;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxEditRequestMdxQueryMeta extends UxRuntimeQueryMeta {

    /**
     * Shared instance, also used as the query description for every action that createAction
     * builds.
     */
    public static final UxEditRequestMdxQueryMeta EditRequestMdx = new UxEditRequestMdxQueryMeta();


    protected UxEditRequestMdxQueryMeta() {
        super(UxConsoleConstants.QueryName.EditRequestMdx);
    }

    @Override
    public boolean isAuthorized(final UxQueryContext context) {
        // Uses the same rule as the requests-list query, so the two features are always granted
        // together.
        return UxRequestsQueryMeta.Requests.isAuthorized(context);
    }

    @Override
    public UxQuery parseQuery(UxServerRequestParams params) {
        String schemaName = "";
        String mdx = "";
        return new UxEditRequestMdxQuery(this, params.getRequestId(), "", "");
    }

    @Nullable
    public static UxAction createAction(final UxQueryContext context, @Nullable String schema, @Nullable String mdx) {
        UxBabylonService babylon = context.getUxBabylonService();

        return new UxActionBuilder(context, EditRequestMdx)
                .withUrl(UxUrlConstants.APP_URL_MDX)
                .withContinuation(UxActionContinuationKind.OPEN_EXTERNAL)
                .withPlacement(1)
                .withParams(
                        new UxField(babylon, "initialSchemaName", new UxFieldMeta(UxFieldTypes.STRING, false, true, true), new UxFieldValue(schema)),
                        new UxField(babylon, "initialMdx", new UxFieldMeta(UxFieldTypes.TEXT, false, true, true), new UxFieldValue(mdx))
                )
                .build();
    }

}
