/*
 * Admin query that shows the content of one log file, chosen by a path relative to the log root,
 * and attaches a use case built for that path. The content goes through the shared file-content
 * helper with a generic binary mime type and a log hint.
 */
package rallemex.iccube.ux.admin.queries.runtime.logs;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.fs.OlapFile;
import rallemex.iccube.fs.OlapFileSystem;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.admin.queries.UxAdminQuery;
import rallemex.iccube.ux.admin.queries.utils.UxFileUtils;
import rallemex.iccube.ux.admin.queries.utils.UxFileWrapper;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxPayloadReply;
import rallemex.iccube.ux.common.reply.UxReply;

import org.jetbrains.annotations.Nullable;

public class UxLogFileQuery extends UxAdminQuery {

  @Nullable
  private final String filePath;

  /**
   * Set during executeQuery; it stays null when the path is blank or there is no log root, and
   * that null is still passed to the wrapper.
   */
  @Nullable
  private OlapFile file;

  protected UxLogFileQuery(UxQueryMeta meta, OlapRequestId requestId, @Nullable String filePath) {
    super(meta, requestId);
    this.filePath = filePath;
  }

  @Override
  protected UxReply executeQuery(UxQueryContext queryContext) {
    // life saver
    //
    if (!CdStringUtils.isNullOrBlank(filePath)) {
      OlapFileSystem logRoot = queryContext.getLogRoot();
      file = logRoot == null ? null : logRoot.create(filePath);
    }

    // file content
    //
    String mimeType = "application/octet-stream";
    // The log argument and the false flag go to the wrapper, and the reply itself comes from
    // UxFileUtils under this query's name.
    UxFileWrapper wrapper = UxFileWrapper.forOlapFile(file, filePath, mimeType, "log", false);
    return UxFileUtils.createFileContent(queryContext, meta.queryName(), wrapper);
  }

  @Override
  protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply) {
    // The use case is built from the raw path, so a null path yields a use case with no actions.
    reply.withUseCase(UxLogFileQueryMeta.createUseCase(queryContext, filePath));
  }

}
