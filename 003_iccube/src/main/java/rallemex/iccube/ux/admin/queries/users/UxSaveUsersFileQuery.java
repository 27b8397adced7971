/*
 * Replaces user definitions from the text of a users file sent by the client. The text is encoded
 * as UTF-8 bytes and streamed to UxUsersHelper.applyUserDefinitions under the name "edited".
 * Failures raised as UxUsersException are logged and returned as FILE_IO_ERROR carrying the
 * exception message.
 */
package rallemex.iccube.ux.admin.queries.users;

import rallemex.common.exception.CdError;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.reply.UxReply;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.Nullable;

/**
 * To save the content of a users file.
 */
public class UxSaveUsersFileQuery extends UxAbstractUserQuery {
  @Nullable
  private final String fileContent;

  protected UxSaveUsersFileQuery(final UxQueryMeta meta, final OlapRequestId requestId,
                                 final @Nullable String fileContent) {
    super(meta, requestId);

    this.fileContent = fileContent;
  }

  @Override
  protected UxReply doExecuteQuery(final UxQueryContext queryContext) {
    // Null content is answered with a FILE_IO_ERROR ("missing file content") and nothing is
    // applied.
    if (fileContent == null) {
      return UxReply.error(queryContext, CdError.create(UxErrorCode.FILE_IO_ERROR, "missing file content"));
    }

    // The charset is given explicitly so the bytes do not depend on the platform default encoding.
    // The in-memory stream holds no outside resource.
    final InputStream in = new ByteArrayInputStream(fileContent.getBytes(StandardCharsets.UTF_8));
    try {
      // The content has no file name of its own, so this fixed label is what the helper receives
      // as the file name.
      final String fileName = "edited";
      UxUsersHelper.applyUserDefinitions(queryContext, in, fileName);
      return UxReply.actionSuccess();
    } catch (UxUsersException ex) {
      OlapLoggers.UX_REQUEST.error("[UX] users deployment error", ex);
      return UxReply.error(queryContext, CdError.create(UxErrorCode.FILE_IO_ERROR, ex.getLocalizedMessage()));
    }
  }
}
