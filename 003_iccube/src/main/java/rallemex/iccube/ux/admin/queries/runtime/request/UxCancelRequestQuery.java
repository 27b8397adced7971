/*
 * Cancels one request by UUID without reporting whether it was found, so every path returns a bare
 * action success.
 */
package rallemex.iccube.ux.admin.queries.runtime.request;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.request.status.IcCubeRequestStatusManager;
import rallemex.iccube.ux.admin.queries.UxAdminQuery;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;

import org.jetbrains.annotations.Nullable;

public class UxCancelRequestQuery extends UxAdminQuery {

  @Nullable
  private final String uuid;

  protected UxCancelRequestQuery(UxQueryMeta meta, OlapRequestId requestId, @Nullable String uuid) {
    super(meta, requestId);

    this.uuid = uuid;
  }

  @Override
  protected UxReply executeQuery(UxQueryContext queryContext) {
    String me = getRequestId().getClientUUID();
    // Skips null, blank or self-targeted uuids. Because equals is called on uuid rather than on
    // me, a null client UUID cannot throw here.
    if (!CdStringUtils.isNullOrBlank(this.uuid) && !this.uuid.equals(me)) {
      IcCubeRequestStatusManager manager = queryContext.getRequestStatusManager();

      manager.cancelRequest(this.uuid);

      return UxReply.actionSuccess();
    }

    return UxReply.actionSuccess();
  }
}
