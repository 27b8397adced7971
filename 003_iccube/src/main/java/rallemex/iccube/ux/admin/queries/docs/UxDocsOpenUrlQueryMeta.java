/*
 * Defines the single meta object for the docs "open URL" query, plus static factories that build
 * actions to open a given URL outside the console. Both factories tie the action to the
 * `DocsOpenUrl` singleton and use the OPEN_EXTERNAL continuation. Both return null when no URL is
 * supplied. The report permalink variant also sets a translated title.
 */
package rallemex.iccube.ux.admin.queries.docs;

import rallemex.iccube.ux.UxActionContinuationKind;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxDocsOpenUrlQueryMeta extends UxAbstractDocsQueryMeta {

   //region Meta definition

    public static final UxDocsOpenUrlQueryMeta DocsOpenUrl = new UxDocsOpenUrlQueryMeta();

    //endregion
    //region Constructors

    protected UxDocsOpenUrlQueryMeta() {
        super(UxConsoleConstants.QueryName.DocsOpenUrl);
    }

    //endregion
    //region Public methods

    @Override
    public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
        // Only the request id is taken from the request parameters; no other parameter is parsed
        // for this query.
        return new UxDocsOpenUrlQuery(this, params.getRequestId());
    }

    @Nullable
    public static UxAction createAction(UxQueryContext context, @Nullable UxUrl url) {
        // A missing URL yields no action at all, so callers must accept a null result rather than
        // an action with an empty URL.
        if (url == null) {
            return null;
        }

        return new UxActionBuilder(context, DocsOpenUrl)
                .withContinuation(UxActionContinuationKind.OPEN_EXTERNAL)
                .withUrl(url)
                .build();
    }

    @Nullable
    public static UxAction createActionForReportPermaLink(UxQueryContext context, @Nullable UxUrl url) {
        if (url == null) {
            return null;
        }

        // The title is looked up in the translation service under the key "openReportTitle", so it
        // follows the user's language.
        UxBabylonService babylon = context.getUxBabylonService();
        return new UxActionBuilder(context, DocsOpenUrl)
                .withContinuation(UxActionContinuationKind.OPEN_EXTERNAL)
                .withUrl(url)
                .withTitle(babylon.translate("openReportTitle"))
                .build();
    }

    //endregion

}
