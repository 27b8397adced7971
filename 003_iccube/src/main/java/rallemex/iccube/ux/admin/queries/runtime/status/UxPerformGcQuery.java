/*
 * Admin query that asks the JVM to run garbage collection through Runtime.gc() and replies with a
 * plain action success that carries no payload.
 */
package rallemex.iccube.ux.admin.queries.runtime.status;

import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.admin.queries.UxAdminQuery;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;

public class UxPerformGcQuery extends UxAdminQuery {
  protected UxPerformGcQuery(UxQueryMeta meta, OlapRequestId requestId) {
    super(meta, requestId);
  }

  @Override
  protected UxReply executeQuery(UxQueryContext queryContext) {
    // The reply reports success however much or little memory the collection freed.
    Runtime.getRuntime().gc();
    return UxReply.actionSuccess();
  }
}
