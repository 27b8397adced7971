/*
 * Writes an in-memory byte array as the whole response body. It sets Content-Type and
 * Content-Length from the array, then adds any extra headers before writing and flushing the
 * bytes.
 */
package rallemex.iccube.ux.common.reply;

import rallemex.iccube.ux.processor.UxBabylonService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.Header;

public class UxContentReply extends UxReply {
  private final String   contentType;
  private final byte[]   content;
  private final Header[] headers;

  public UxContentReply(String contentType, byte[] content, Header... headers) {
    this.contentType = contentType;
    this.content     = content;
    this.headers     = headers;
  }

  @Override
  public void writeResponse(UxBabylonService babylonService,
                            HttpServletRequest  request,
                            HttpServletResponse response,
                            UxApi     api)
                        throws IOException {

    response.setHeader("Content-Type", contentType);
    // The length comes from the array, so it always matches the bytes written below.
    response.setHeader("Content-Length", "" + this.content.length);

    // Guards against an explicit null passed as the varargs array; addHeader appends, so repeated
    // names produce repeated headers.
    if (null != headers) {
      for (Header header : headers) {
        response.addHeader(header.getName(), header.getValue());
      }
    }

    OutputStream out = response.getOutputStream();

    out.write(content);
    out.flush();
  }
}
