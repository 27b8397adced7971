package rallemex.iccube.ux.admin.queries.alerts;

import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

/**
 * <p>
 * {@link IcCubeSchedulerJobDefinition} download definitions file query.<br>
 * Used for export
 */
public class UxDownloadAlertsFileQueryMeta extends UxAbstractAlertsScheduleQueryMeta {
    //--------------------------------------------------------------------
    // A T T R I B U T E S
    //--------------------------------------------------------------------
    /**
     * the static instance.
     */
    public static final UxDownloadAlertsFileQueryMeta DownloadAlertsFile = new UxDownloadAlertsFileQueryMeta();
    
    //--------------------------------------------------------------------
    // C O N S T R U C T O R
    //--------------------------------------------------------------------
    /**
     * Creates a new object - singleton
     */
    protected UxDownloadAlertsFileQueryMeta() {
        // Registers this meta under the DownloadAlertsFile query name; the constructor is
        // protected so the shared DownloadAlertsFile instance is the one normally used.
        super(UxConsoleConstants.QueryName.DownloadAlertsFile);
    }

    //--------------------------------------------------------------------
    // I M P L E M E N T A T I O N
    //--------------------------------------------------------------------
    
    @Override
    public boolean isReplyAttached() {
        // Returning true marks the reply as an attachment, so the client receives the alert
        // definitions as a downloaded file rather than an in-page result.
        return true;
    }
    
    @Override
    public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
        // No request parameters are read: the download depends only on the request id, so every
        // call exports the same set of definitions.
        return new UxDownloadAlertsFileQuery(this, params.getRequestId());
    }
    
    //--------------------------------------------------------------------
    // S T A T I C
    //--------------------------------------------------------------------
    /**
     * Creates action
     * @param context context
     * @return action
     */
    @Nullable
    public static UxAction createAction(UxQueryContext context) {
        // The action carries no URL parameters or fields; the builder works from the shared meta
        // instance alone.
        return new UxActionBuilder(context, DownloadAlertsFile).build();
    }
}
