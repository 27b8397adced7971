/*
 * Admin query that returns one log file, chosen by a path relative to the log root, as a
 * text/plain attachment. A blank path or a missing log root produces a file-not-found error reply
 * that carries the requested path.
 */
package rallemex.iccube.ux.admin.queries.runtime.logs;

import rallemex.common.exception.CdError;
import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.fs.OlapFile;
import rallemex.iccube.fs.OlapFileSystem;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.admin.queries.UxAdminQuery;
import rallemex.iccube.ux.admin.queries.utils.UxFileWrapper;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxAttachmentReply;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.reply.UxReply;

import org.jetbrains.annotations.Nullable;

public class UxDownloadLogFileQuery extends UxAdminQuery {

  @Nullable
  private final String filePath;

  protected UxDownloadLogFileQuery(UxQueryMeta meta, OlapRequestId requestId, @Nullable String filePath) {
    super(meta, requestId);
    this.filePath = filePath;
  }

  @Override
  protected UxReply executeQuery(UxQueryContext queryContext) {
    // life saver
    //
    OlapFile file = null;
    // Only a non-blank path is resolved; otherwise file stays null and the error branch below is
    // taken.
    if (!CdStringUtils.isNullOrBlank(filePath)) {
      OlapFileSystem logRoot = queryContext.getLogRoot();
      // The path is resolved against the log root's file system, and no existence check is made
      // here.
      file = logRoot == null ? null : logRoot.create(filePath);
    }

    // no path given or no log root
    //
    if (file == null) {
      return UxReply.error(queryContext, CdError.create(UxErrorCode.FILE_NOT_FOUND, filePath));
    }

    // file content
    String mimeType = "text/plain";
    // The content is served as text/plain whatever the file's extension, and the attachment name
    // passed below is null.
    UxFileWrapper wrapper = UxFileWrapper.forOlapFile(file, filePath, mimeType, false);
    return new UxAttachmentReply(wrapper, null);
  }

}
