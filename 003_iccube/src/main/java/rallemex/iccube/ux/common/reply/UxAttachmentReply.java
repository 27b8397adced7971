/*
 * Sends a file as an HTTP attachment. writeResponse sets the headers first and then copies the
 * file's bytes to the response, so headers are fixed before any body is written. Subclasses may
 * override either step. The download name is the explicit attachment name when it is non-blank,
 * otherwise the file's own name.
 */
package rallemex.iccube.ux.common.reply;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.server.http.IcCubeHttpAttachment;
import rallemex.iccube.ux.admin.queries.utils.UxFileWrapper;
import rallemex.iccube.ux.processor.UxBabylonService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;
import org.jetbrains.annotations.Nullable;

public class UxAttachmentReply extends UxReply {
  private final UxFileWrapper        file;
  @Nullable
  private final String               specifiedAttachmentName;

  public UxAttachmentReply(UxFileWrapper file,
                           @Nullable String attachmentName) {
    this.file                    = file;
    this.specifiedAttachmentName = attachmentName;
  }

  @Override
  public void writeResponse(UxBabylonService babylonService,
                            HttpServletRequest  request,
                            HttpServletResponse response,
                            UxApi     api)
                        throws IOException {

    writeHeaders(request, response);
    writeFile(response);
  }

  protected void writeHeaders(HttpServletRequest request, HttpServletResponse response) {
    String mimeType = file.getMimeType();
    // Taken before any adjustment so the ".log.gz" case below can replace it.
    long   length   = file.length();
    String attachmentName = CdStringUtils.isNotNullAndNotBlank(this.specifiedAttachmentName)
                            ? this.specifiedAttachmentName
                            : file.getName();

    // For example, "server.log.gz" with mime "text/plain" is sent as "server.log" with no length;
    // any other name or mime keeps its name and the file length.
    if (attachmentName.endsWith(".log.gz") && "text/plain".equals(mimeType)) {

      // plain file: drop the ".gz" suffix
      attachmentName = attachmentName.substring(0, attachmentName.length() - 3);

      // length unknown
      length         = -1;
    }

    IcCubeHttpAttachment.writeHeaders(response,
                                      attachmentName,
                                      mimeType,
                                      length);
  }

  protected void writeFile(HttpServletResponse response) throws IOException {
    OutputStream out = response.getOutputStream();

    // The stream is opened before the try block, so if opening fails there is nothing to close and
    // the file is not deleted.
    InputStream is = file.createInputStream();

    try {
      IOUtils.copy(is, out);
      out.flush();
    } finally {
      // Closed quietly so a close failure cannot hide an earlier copy error.
      IOUtils.closeQuietly(is);

      // Files flagged deleteOnExit are removed once the transfer ends or fails; a RuntimeException
      // from delete is only logged, and delete's return value is ignored.
      if (file.deleteOnExit()) {
        try {
          file.delete();
        } catch (RuntimeException ex) {
          OlapLoggers.UX_REQUEST.warn("[UX] could not delete the file [" + file.getAbsolutePath() + "]", ex);
        }
      }
    }
  }
}
