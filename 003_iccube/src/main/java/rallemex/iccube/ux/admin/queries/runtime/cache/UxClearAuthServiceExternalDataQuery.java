/*
 * Admin query that tells the application's authentication service to clear its external data for
 * the tenant captured at parse time, then answers with a bare action-success reply.
 */
package rallemex.iccube.ux.admin.queries.runtime.cache;

import rallemex.iccube.pub.authentication.IOlapAuthenticationService;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.admin.queries.UxAdminQuery;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;

import org.jetbrains.annotations.Nullable;

public class UxClearAuthServiceExternalDataQuery extends UxAdminQuery {

  /**
   * Tenant read from the request; it may be null and is passed to the service unchanged.
   */
  private final String tenant;

  protected UxClearAuthServiceExternalDataQuery(UxQueryMeta meta, OlapRequestId requestId, @Nullable String tenant) {
    super(meta, requestId);
    this.tenant = tenant;
  }

  @Override
  protected UxReply executeQuery(UxQueryContext queryContext) {
    IOlapAuthenticationService service = queryContext.getApplicationContext().getAuthenticationService();
    // Nothing here catches exceptions, so a failure in the service propagates out of executeQuery
    // instead of becoming an error reply.
    service.clearExternalData(tenant);
    return UxReply.actionSuccess();
  }

}
