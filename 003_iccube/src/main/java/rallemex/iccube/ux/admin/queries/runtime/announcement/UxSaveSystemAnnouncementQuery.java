/*
 * Saves the system announcement by writing the submitted content through IcCubeAnnouncementUtils
 * and replying with an action success. When the content is null or blank, the reply carries a
 * NAVIGATE continuation to the announcement use case, which sends the client back to the viewer;
 * otherwise the continuation stays null. An IOException is logged and returned as a file I/O error
 * naming announcement.txt instead of being thrown.
 */
package rallemex.iccube.ux.admin.queries.runtime.announcement;

import rallemex.common.exception.CdError;
import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.server.announcement.IcCubeAnnouncementUtils;
import rallemex.iccube.ux.UxActionContinuationKind;
import rallemex.iccube.ux.admin.queries.scheduler.common.UxAbstractSchedulerQuery;
import rallemex.iccube.ux.common.action.UxActionContinuation;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.reply.UxReply;

import java.io.IOException;
import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

public class UxSaveSystemAnnouncementQuery extends UxAbstractSchedulerQuery {

  /**
   * Raw "content" request parameter; null when the request did not send it.
   */
  @Nullable private final String fileContent;

  protected UxSaveSystemAnnouncementQuery(
      UxQueryMeta meta, OlapRequestId requestId, @Nullable String fileContent) {
    super(meta, requestId);
    this.fileContent = fileContent;
  }

  @Override
  protected UxReply executeQuery(UxQueryContext queryContext) {
    try {
      // The save runs before the blank check, so empty or null content is still passed on rather
      // than skipped.
      IcCubeAnnouncementUtils.saveAnnouncement(queryContext.asRuntimeContext(), fileContent);
      UxActionContinuation continuation = null;
      // For example, "   " is blank and triggers navigation, while "Maintenance at noon" leaves
      // the continuation null.
      if (CdStringUtils.isNullOrBlank(fileContent)) {
        continuation =
            new UxActionContinuation(
                UxActionContinuationKind.NAVIGATE,
                UxSystemAnnouncementQueryMeta.createUseCase(queryContext));
      }
      // No payload is returned, only the success status and the optional continuation.
      return UxReply.actionSuccess(null, continuation);
    } catch (IOException ex) {
      OlapLoggers.UX_REQUEST.error("[UX] unexpected error while saving the announcement file", ex);
      // The error argument is the fixed file name announcement.txt, whatever the actual content
      // was.
      return UxReply.error(
          queryContext,
          CdError.create(UxErrorCode.FILE_IO_ERROR_EX, new Serializable[] {"announcement.txt"}));
    }
  }
}
