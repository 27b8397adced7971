/*
 * Base class for user-administration queries. executeQuery is final: it first asks whether the
 * authentication service accepts edits. If it does not, it answers with a USERS_READ_ONLY error;
 * otherwise it delegates to doExecuteQuery.
 */
package rallemex.iccube.ux.admin.queries.users;

import rallemex.common.exception.CdError;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.admin.queries.UxAdminQuery;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.reply.UxReply;

@SuppressWarnings("UnusedReturnValue")
public abstract class UxAbstractUserQuery extends UxAdminQuery {
  public UxAbstractUserQuery(final UxQueryMeta meta, final OlapRequestId requestId) {
    super(meta, requestId);
  }

  @Override
  protected final UxReply executeQuery(final UxQueryContext queryContext) {
    if (!queryContext.isAuthServiceEditable()) {
      return UxReply.error(queryContext, CdError.create(UxErrorCode.USERS_READ_ONLY));
    }

    return doExecuteQuery(queryContext);
  }

  /**
   * Runs only after the editable check has passed, so implementations can assume the user store
   * may be changed.
   */
  protected abstract UxReply doExecuteQuery(final UxQueryContext queryContext);
}
