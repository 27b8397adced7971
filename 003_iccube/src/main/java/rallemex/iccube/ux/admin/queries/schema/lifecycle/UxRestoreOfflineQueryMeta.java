/*
 * Declares the restore-offline query. parseQuery reads a required snapshot name and optional
 * timing values into a UxRestoreOfflineQuery. createAction builds an ok/cancel console action
 * whose URL carries that name and which follows progress through the shared progress actions.
 * Authorization follows the offline snapshots listing query.
 */
package rallemex.iccube.ux.admin.queries.schema.lifecycle;

import rallemex.iccube.ux.admin.queries.schema.UxAbstractSchemaQueryMeta;
import rallemex.iccube.ux.admin.queries.schema.offline.UxOfflinesQueryMeta;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxRestoreOfflineQueryMeta extends UxAbstractSchemaQueryMeta {
    public final static UxRestoreOfflineQueryMeta RestoreOffline = new UxRestoreOfflineQueryMeta();

    // PRIVATE
    private UxRestoreOfflineQueryMeta() {
        super(UxConsoleConstants.QueryName.RestoreOffline);
    }

    // OVERRIDE UxAbstractQueryMeta
    @Override
    public boolean isAuthorized(UxQueryContext context) {
        // Reuses the authorization rule of the Offlines query meta.
        return UxOfflinesQueryMeta.Offlines.isAuthorized(context);
    }

    // IMPLEMENT UxAbstractQueryMeta
    @Override
    public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
        Integer timeoutS = params.getIntegerParameter("timeoutS");
        // The snapshot name is read with the getExisting variant, while waitS and cancelS fall
        // back to -1 when omitted.
        String name = params.getExistingStringParameter("name");
        int waitS = params.getIntegerParameter("waitS", -1);
        int cancelS = params.getIntegerParameter("cancelS", -1);
        return new UxRestoreOfflineQuery(this, params.getRequestId(), timeoutS, name, waitS, cancelS);
    }

    // PUBLIC
    public UxUrl createQueryUrl(String name) {
        // The URL parameter is named "name" to match what parseQuery reads.
        return createQueryUrl().addParam("name", name);
    }

    /**
     * The result is declared nullable, so callers must handle a missing action.
     */
    @Nullable
    public static UxAction createAction(final UxQueryContext context, String name) {
        context.getOlapEngineComponent();
        UxUrl url = RestoreOffline.createQueryUrl(name);
        return new UxActionBuilder(context, RestoreOffline)
            .withOkCancel()
            .withUrl(url)
            .withProgressInfo(
                createProgressInfoAction(context),
                createProgressInfoActionRefreshS(context),
                createProgressContinuationAction(context))
            .build();
    }
}
