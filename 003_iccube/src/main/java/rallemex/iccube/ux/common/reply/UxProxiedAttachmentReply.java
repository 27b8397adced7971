/*
 * Relays a file fetched from another HTTP server to the servlet client as an attachment.
 * writeResponse copies the upstream Content-Disposition and Content-Type headers. When they are
 * absent it falls back to a disposition built from fallbackName and to application/zip. It then
 * streams the upstream body into the response.
 */
package rallemex.iccube.ux.common.reply;

import rallemex.iccube.server.http.IcCubeHttpAttachment;
import rallemex.iccube.ux.processor.UxBabylonService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.http.HttpResponse;

public class UxProxiedAttachmentReply extends UxReply {
    private final HttpResponse<InputStream> upstream;
    private final String fallbackName;

    public UxProxiedAttachmentReply(HttpResponse<InputStream> upstream, String fallbackName) {
        this.upstream = upstream;
        this.fallbackName = fallbackName;
    }

    @Override
    public void writeResponse(
            UxBabylonService babylon, HttpServletRequest request, HttpServletResponse response, UxApi api) throws IOException {
        // try-with-resources closes the upstream body stream even when writing the headers or
        // copying fails.
        try (var in = upstream.body()) {
            IcCubeHttpAttachment.writeHeadersWithDisposition(
                    response,
                    upstream.headers().firstValue("Content-Disposition").orElseGet(
                            () -> IcCubeHttpAttachment.contentDisposition(fallbackName)),
                    upstream.headers().firstValue("Content-Type").orElse("application/zip"),
                    -1L);

            OutputStream out = response.getOutputStream();
            // transferTo copies in chunks, so the whole file is never held in memory.
            in.transferTo(out);
            out.flush();
        }
    }
}
