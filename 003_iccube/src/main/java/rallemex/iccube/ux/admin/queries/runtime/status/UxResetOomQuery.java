/*
 * Admin query that calls OlapOOM.reset() and replies with a plain action success; the server
 * status query reads OlapOOM.oom to decide whether to list its out-of-memory row.
 */
package rallemex.iccube.ux.admin.queries.runtime.status;

import rallemex.iccube.olap.util.OlapOOM;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.admin.queries.UxAdminQuery;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;

public class UxResetOomQuery extends UxAdminQuery {
  protected UxResetOomQuery(UxQueryMeta meta, OlapRequestId requestId) {
    super(meta, requestId);
  }

  @Override
  protected UxReply executeQuery(UxQueryContext queryContext) {
    OlapOOM.reset();
    return UxReply.actionSuccess();
  }
}
