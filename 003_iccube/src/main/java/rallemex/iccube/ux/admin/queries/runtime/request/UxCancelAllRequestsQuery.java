/*
 * Cancels all running requests through the request status manager, passing the caller's own client
 * UUID and false, and replies with a bare action success that carries no data.
 */
package rallemex.iccube.ux.admin.queries.runtime.request;

import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.request.status.IcCubeRequestStatusManager;
import rallemex.iccube.ux.admin.queries.UxAdminQuery;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;

public class UxCancelAllRequestsQuery extends UxAdminQuery {

  protected UxCancelAllRequestsQuery(UxQueryMeta meta, OlapRequestId requestId) {
    super(meta, requestId);
  }

  @Override
  protected UxReply executeQuery(UxQueryContext queryContext) {
    IcCubeRequestStatusManager manager = queryContext.getRequestStatusManager();

    String me = getRequestId().getClientUUID();

    manager.killAllRequests(me, false);

    return UxReply.actionSuccess();
  }
}
