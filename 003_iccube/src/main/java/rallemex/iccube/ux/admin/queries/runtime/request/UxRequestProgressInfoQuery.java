/*
 * Reports the progress of the request identified by the stored uuid. It looks the request up in
 * the request status manager. An unknown uuid yields the default UNKNOWN progress info rather than
 * an error. Otherwise the detailed request state is reduced to the four-value
 * UxRequestProgressInfoStatus, and the phase and its detail lines are localized through the UX
 * translation service before everything is returned as an action result.
 */
package rallemex.iccube.ux.admin.queries.runtime.request;

import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.request.status.IcCubeRequestState;
import rallemex.iccube.request.status.IcCubeRequestStatus;
import rallemex.iccube.request.status.IcCubeRequestStatusManager;
import rallemex.iccube.ux.admin.queries.UxAdminQuery;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;

import java.util.List;

public class UxRequestProgressInfoQuery extends UxAdminQuery {

    private final String uuid;


    protected UxRequestProgressInfoQuery(final UxQueryMeta meta, OlapRequestId requestId, final String uuid) {
        super(meta, requestId);
        this.uuid = uuid;
    }

    @Override
    protected UxReply executeQuery(UxQueryContext queryContext) {
        IcCubeRequestStatusManager manager = queryContext.getRequestStatusManager();
        IcCubeRequestStatus requestStatus = manager.getRequestStatus(uuid);
        // For an unknown or no-longer-tracked uuid, this still replies with success, reporting
        // UNKNOWN status and "n/a" phase.
        if (requestStatus == null) {
            return UxReply.actionSuccess(new UxRequestProgressInfo());
        }

        UxRequestProgressInfoStatus status;
        IcCubeRequestState state = requestStatus.getState();
        // CANCELLING maps directly, and all four COMPLETED variants collapse to COMPLETED. For
        // example, COMPLETED_ON_MDX_ERROR is reported simply as COMPLETED.
        switch (state) {
            case CANCELLING: {
                status = UxRequestProgressInfoStatus.CANCELLING;
                break;
            }
            case COMPLETED:
            case COMPLETED_ON_MDX_ERROR:
            case COMPLETED_ON_ERROR:
            case COMPLETED_ON_CANCELLED: {
                status = UxRequestProgressInfoStatus.COMPLETED;
                break;
            }
            // Every other state, including any added to IcCubeRequestState later, is reported as
            // ONGOING.
            default: {
                status = UxRequestProgressInfoStatus.ONGOING;
                break;
            }
        }

        // Phase and details are localized with the UX translation service, not the OLAP one.
        String phase = requestStatus.getPhase(queryContext.getUxBabylonService());
        List<String> details = requestStatus.getPhaseDetails(queryContext.getUxBabylonService());

        return UxReply.actionSuccess(new UxRequestProgressInfo(status, phase, details));
    }
}
