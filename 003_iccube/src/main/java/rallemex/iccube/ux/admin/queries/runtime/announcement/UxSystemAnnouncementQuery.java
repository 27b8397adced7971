/*
 * Reads the current system announcement and returns it as editable file content, paired with the
 * save action from UxSaveSystemAnnouncementQueryMeta. When nothing is stored and the read returns
 * null, a comment-only template describing the format is shown instead. attachUseCase tags the
 * reply with the announcement use case. Read failures are logged and reported as a file I/O error
 * for announcement.txt.
 */
package rallemex.iccube.ux.admin.queries.runtime.announcement;

import rallemex.common.exception.CdError;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.server.announcement.IcCubeAnnouncementUtils;
import rallemex.iccube.ux.admin.queries.scheduler.common.UxAbstractSchedulerQuery;
import rallemex.iccube.ux.admin.queries.utils.UxFileUtils;
import rallemex.iccube.ux.admin.queries.utils.UxFileWrapper;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.reply.UxPayloadReply;
import rallemex.iccube.ux.common.reply.UxReply;

import java.io.IOException;
import java.io.Serializable;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public class UxSystemAnnouncementQuery extends UxAbstractSchedulerQuery {

  protected UxSystemAnnouncementQuery(UxQueryMeta meta, OlapRequestId requestId) {
    super(meta, requestId);
  }

  @Override
  protected UxReply executeQuery(UxQueryContext queryContext) {
    try {
      // May return null, which asWrapper replaces with the template.
      final var announcement = IcCubeAnnouncementUtils.readAnnouncement(queryContext.asRuntimeContext());
      // The save action is built on every read so the returned content can be edited and submitted
      // back.
      final var save = UxSaveSystemAnnouncementQueryMeta.createAction(queryContext);

      final var wrapper = asWrapper(announcement);

      // The query name taken from meta identifies the content in the reply alongside the wrapper
      // and save action.
      return UxFileUtils.createFileContent(queryContext, meta.queryName(), wrapper, save);
    } catch (IOException ex) {
      OlapLoggers.UX_REQUEST.error("[UX] unexpected error while accessing the announcement file", ex);
      return UxReply.error(queryContext, CdError.create(UxErrorCode.FILE_IO_ERROR_EX, new Serializable[] {"announcement.txt"}));
    }
  }

  private UxFileWrapper asWrapper(@Nullable String announcement) {
    // Only null is replaced: an empty string "" stays empty and does not bring back the template.
    final var content =
        Objects.requireNonNullElse(
            announcement,
            """
                --
                -- Keep the announcement text concise and restricted to a single line.
                -- Leaving the announcement text empty will clear the announcement.
                --
                -- Lines starting with -- are comments and will be ignored.
                --""");

    // Wrapper name "system-announcement" matches the save action's "file" field; the content is
    // served as text/plain.
    return UxFileWrapper.forString("system-announcement", content, "text/plain", "system-announcement");
  }

  @Override
  protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply) {
    // Uses the same use case that the save query's NAVIGATE continuation targets, so both paths
    // land on this view.
    reply.withUseCase(UxSystemAnnouncementQueryMeta.createUseCase(queryContext));
  }
}
