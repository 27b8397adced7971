/*
 * Cancels one request by UUID and reports the outcome as a UxCancelRequestStatus, which holds a
 * translated title and message plus an action for listing active requests.
 */
package rallemex.iccube.ux.admin.queries.runtime.request;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.request.status.IcCubeRequestStatusManager;
import rallemex.iccube.ux.admin.queries.UxAdminQuery;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.processor.UxBabylonService;

import org.jetbrains.annotations.Nullable;

public class UxCancelRequestExQuery extends UxAdminQuery {

  @Nullable
  private final String uuid;

  protected UxCancelRequestExQuery(UxQueryMeta meta, OlapRequestId requestId, @Nullable String uuid) {
    super(meta, requestId);

    this.uuid = uuid;
  }

  @Override
  protected UxReply executeQuery(UxQueryContext queryContext) {
    String me = getRequestId().getClientUUID();
    // A null or blank uuid, or the caller's own client UUID, skips the cancel and returns a bare
    // success with no status payload. me is dereferenced here, so it must not be null.
    if (!CdStringUtils.isNullOrBlank(this.uuid) && !me.equals(this.uuid)) {
      IcCubeRequestStatusManager manager = queryContext.getRequestStatusManager();
      UxBabylonService babylon = queryContext.getUxBabylonService();

      String title = babylon.translate("cancelRequestTitle");
      UxAction activeRequests = UxRequestsQueryMeta.createActiveQueries(queryContext);

      boolean cancelled;
      String message;

      // The boolean from cancelRequestEx sets both the cancelled flag and which message key is
      // translated.
      if (manager.cancelRequestEx(this.uuid)) {
        cancelled = true;
        message = babylon.translate("cancelRequestMessageYes");
      } else {
        cancelled = false;
        message = babylon.translate("cancelRequestMessageNo");
      }

      return UxReply.actionSuccess(new UxCancelRequestStatus(cancelled, title, message, activeRequests));
    }

    return UxReply.actionSuccess();
  }
}
