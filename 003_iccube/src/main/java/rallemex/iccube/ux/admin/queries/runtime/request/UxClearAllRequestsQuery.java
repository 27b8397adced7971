/*
 * Clears all requests held by the request status manager, with no filter on caller or request, and
 * replies with a bare action success.
 */
package rallemex.iccube.ux.admin.queries.runtime.request;

import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.request.status.IcCubeRequestStatusManager;
import rallemex.iccube.ux.admin.queries.UxAdminQuery;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;

public class UxClearAllRequestsQuery extends UxAdminQuery {

  protected UxClearAllRequestsQuery(UxQueryMeta meta, OlapRequestId requestId) {
    super(meta, requestId);
  }

  @Override
  protected UxReply executeQuery(UxQueryContext queryContext) {
    IcCubeRequestStatusManager manager = queryContext.getRequestStatusManager();

    manager.clearAllRequests();

    return UxReply.actionSuccess();
  }
}
