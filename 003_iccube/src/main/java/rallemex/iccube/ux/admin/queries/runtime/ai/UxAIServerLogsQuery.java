/*
 * Downloads the AI server's logs and passes them through as a zip attachment. executeQuery fails
 * with a file I/O error when there is no AI component, when the logs call throws, or when the
 * upstream status is not 200. Only a 200 response is handed on to the proxied reply, with its body
 * still open.
 */
package rallemex.iccube.ux.admin.queries.runtime.ai;

import rallemex.common.exception.CdError;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.server.ai.AIComponent;
import rallemex.iccube.server.context.IcCubeServerApplicationContext;
import rallemex.iccube.ux.admin.queries.UxAdminQuery;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.reply.UxProxiedAttachmentReply;
import rallemex.iccube.ux.common.reply.UxReply;

import java.io.IOException;
import java.io.InputStream;
import java.net.http.HttpResponse;
import java.security.NoSuchAlgorithmException;

public class UxAIServerLogsQuery extends UxAdminQuery {
  protected UxAIServerLogsQuery(UxQueryMeta meta, OlapRequestId requestId) {
    super(meta, requestId);
  }

  @Override
  protected UxReply executeQuery(UxQueryContext queryContext) {
    IcCubeServerApplicationContext appContext = queryContext.getApplicationContext();
    AIComponent ai = appContext.getAIComponent();
    if (ai == null) {
      return UxReply.error(
        queryContext,
        CdError.create(
          UxErrorCode.FILE_IO_ERROR, "ai-server-logs", "AI server not available"));
    }
    HttpResponse<InputStream> upstream;
    try {
      upstream = ai.logs(queryContext);
    }
    catch (NoSuchAlgorithmException | IOException | InterruptedException ex) {
      // Catching InterruptedException clears the thread's interrupt flag, so it is set again here
      // to let callers further up still see the interruption.
      if (ex instanceof InterruptedException) {
        Thread.currentThread().interrupt();
      }
      OlapLoggers.AI_REQUEST.error("[AI] logs download failed : " + ex.getMessage(), ex);
      String msg = ex.getMessage();
      // An exception without a message is reported by its class name, for example
      // InterruptedException.
      String err = msg != null ? msg : ex.getClass().getSimpleName();
      return UxReply.error(
        queryContext,
        CdError.create(UxErrorCode.FILE_IO_ERROR, "ai-server-logs", err));
    }
    if (upstream.statusCode() != 200) {
      try {
        // The unused body is closed to release its resources; a failure to close is ignored
        // because an error is returned anyway.
        upstream.body().close();
      }
      catch (IOException ignored) {
      }
      // For example, a 503 answer gives the message "AI server returned 503".
      return UxReply.error(
        queryContext,
        CdError.create(
          UxErrorCode.FILE_IO_ERROR,
          "ai-server-logs",
          "AI server returned " + upstream.statusCode()));
    }
    return new UxProxiedAttachmentReply(upstream, "ai-server-logs.zip");
  }
}
