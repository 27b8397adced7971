/*
 * Builds a 404 reply whose HTML body names the missing resource. writeResponse sets the status and
 * a UTF-8 HTML content type, escapes the resource text, then writes it as UTF-8 bytes straight to
 * the servlet output stream.
 */
package rallemex.iccube.ux.common.reply;

import rallemex.iccube.ux.processor.UxBabylonService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class UxNotFoundReply extends UxReply {
    private final String resource;

    public UxNotFoundReply(String resource) {
        this.resource = resource;
    }

    @Override
    public void writeResponse(UxBabylonService babylon, HttpServletRequest request, HttpServletResponse response, UxApi api)
            throws IOException {
        response.setStatus(404);

        response.setHeader("Content-Type", "text/html; charset=utf-8");
        OutputStream out = response.getOutputStream();
        byte[] content = ("The resource [" + escapeHtml(resource) + "] is not available").getBytes(StandardCharsets.UTF_8);
        out.write(content);
        out.flush();
    }

    // The resource name comes from the request and is written into an HTML page.
    private static String escapeHtml(String text) {
        // String.valueOf turns a null resource into the text null; the ampersand is replaced first
        // so entities added by later replacements are not escaped again, e.g. "<" becomes "&lt;"
        // rather than "&amp;lt;".
        return String.valueOf(text)
                .replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&#39;");
    }

}
