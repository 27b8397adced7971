/*
 * Cancels GVI requests that are still active, by passing this client's id, the current session id
 * and the request's filters to the request status manager. The filters are a timestamp, a window
 * id and an optional scope and widget id. Its assertAccessRights override is empty, so the base
 * execute applies only the license check before doExecute runs. The reply is a table response with
 * no table.
 */
package rallemex.iccube.server.gvi.request.report;

import rallemex.iccube.authorization.permissions.applications.OlapRoleApplicationPermissions;
import rallemex.iccube.authorization.permissions.common.OlapRoleAuthorizationException;
import rallemex.iccube.gwt.server.reporting.errors.OlapDocsErrorException;
import rallemex.iccube.request.request.IcCubeRequestType;
import rallemex.iccube.request.status.IcCubeRequestStatusManager;
import rallemex.iccube.server.context.IcCubeServerSessionContext;
import rallemex.iccube.server.gvi.request.common.GviDataTableResponse;
import rallemex.iccube.server.gvi.request.common.GviQueryContext;
import rallemex.iccube.server.gvi.request.common.GviResponse;
import rallemex.iccube.server.request.request.gvi.IcCubeGviServerRequestContext;

import org.jetbrains.annotations.Nullable;

public class GviCancelActiveRequestsQuery extends GviAbstractReportQuery {

    /**
     * Forwarded unchanged to cancelGviRequests; how it selects requests is decided by the status
     * manager.
     */
    private final long timestamp;
    private final String windowUid;
    /**
     * May be null; passed through to the status manager as is.
     */
    @Nullable
    private final String requestScope;
    /**
     * May be null; passed through to the status manager as is.
     */
    @Nullable
    private final String widgetUid;

    public GviCancelActiveRequestsQuery(String uuid,
                                        long timestamp,
                                        String windowUid,
                                        @Nullable String requestScope,
                                        @Nullable String widgetUid) {
        super(uuid);

        this.timestamp = timestamp;
        this.windowUid = windowUid;
        this.requestScope = requestScope;
        this.widgetUid = widgetUid;
    }

    //---------------------------------------------------------------------------//
    //                                                                           //
    //                              >>> ACCESSORS <<<                            //
    //                                                                           //
    //---------------------------------------------------------------------------//

    @Override
    public boolean isForMdxConsole() {
        // Available from the MDX console.
        return true;
    }

    @Override
    public boolean isMonitored() {
        // Not monitored, so the cancel request is not recorded among the requests it may cancel.
        return false;
    }

    @Override
    public IcCubeRequestType getRequestType() {
        // Dedicated request type so the status manager can identify this request.
        return IcCubeRequestType.GVI_CANCEL_ACTIVE_REQUESTS;
    }

    @Override
    public String getUserFriendlyTypeName() {
        return "GVI Cancel Active Requests";
    }

    //---------------------------------------------------------------------------//
    //                                                                           //
    //                               >>> LOGIC <<<                               //
    //                                                                           //
    //---------------------------------------------------------------------------//

    @Override
    protected void assertAccessRights(OlapRoleApplicationPermissions perms) throws OlapRoleAuthorizationException {
    }

    @Override
    protected GviResponse doExecute(GviQueryContext queryContext) throws OlapDocsErrorException {
        final IcCubeGviServerRequestContext requestContext = queryContext.getIcCubeServerRequestContext();
        final IcCubeServerSessionContext sessionContext = requestContext.getSessionContext();
        // The current session id scopes the cancellation together with the client id below.
        final String sessionUUID = sessionContext.getSessionId();

        final IcCubeRequestStatusManager requestStatusManager = requestContext.getRequestStatusManager();
        // getClientUUID is inherited. The call returns nothing, so the reply does not say how many
        // requests were cancelled.
        requestStatusManager.cancelGviRequests(getClientUUID(), sessionUUID, timestamp, windowUid, requestScope, widgetUid);

        // A null table: success carries no data.
        return new GviDataTableResponse(queryContext, null);
    }
}
