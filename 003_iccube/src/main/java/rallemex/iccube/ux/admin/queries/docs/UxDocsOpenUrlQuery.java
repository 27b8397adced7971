/*
 * Query whose execution does nothing except return a plain action success, with no payload or
 * continuation.
 */
package rallemex.iccube.ux.admin.queries.docs;

import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;

public class UxDocsOpenUrlQuery extends UxAbstractDocsQuery {

  public UxDocsOpenUrlQuery(UxQueryMeta meta, OlapRequestId requestId) {
    super(meta, requestId);
  }

  @Override
  protected UxReply doExecuteQuery(UxQueryContext queryContext) {
    // No repository access happens here; the reply carries no continuation.
    return UxReply.actionSuccess();
  }
}
