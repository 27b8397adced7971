/*
 * Admin query that empties the engine's result cache and replies with a plain action success.
 */
package rallemex.iccube.ux.admin.queries.runtime.cache;

import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.eval.cache.OlapCacheManager;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.admin.queries.UxAdminQuery;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;

public class UxClearResultCacheQuery extends UxAdminQuery {

  protected UxClearResultCacheQuery(UxQueryMeta meta, OlapRequestId requestId) {
    super(meta, requestId);
  }

  @Override
  protected UxReply executeQuery(UxQueryContext queryContext) {
    // The engine request context and the cache manager both come from the same query context, and
    // clearResultCache needs both of them.
    OlapEngineRequestContext eContext = queryContext.getOlapEngineRequestContext();
    OlapCacheManager cacheManager = queryContext.getCacheManager();
    cacheManager.clearResultCache(eContext);
    return UxReply.actionSuccess();
  }

}
