/*
 * Base for tenant admin queries; it refuses to run any of them unless multi-tenant mode is on.
 * executeQuery is final, so subclasses cannot bypass the check. When the check fails the reply is
 * a TENANTS_NOT_ENABLED error; otherwise the subclass's doExecuteQuery runs.
 */
package rallemex.iccube.ux.admin.queries.tenants;

import rallemex.common.exception.CdError;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.admin.queries.UxAdminQuery;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.reply.UxReply;

public abstract class UxAbstractTenantQuery extends UxAdminQuery {
  public UxAbstractTenantQuery(UxQueryMeta meta, OlapRequestId requestId) {
    super(meta, requestId);
  }

  @Override
  protected final UxReply executeQuery(UxQueryContext queryContext) {
    if (!queryContext.isWithMultiTenant()) {
      return UxReply.error(queryContext, CdError.create(UxErrorCode.TENANTS_NOT_ENABLED));
    }

    return doExecuteQuery(queryContext);
  }

  /**
   * Subclass work; it runs only after the multi-tenant check has passed.
   */
  protected abstract UxReply doExecuteQuery(UxQueryContext queryContext);
}
