/*
 * Base for replies with a header and a body. writeResponse records whether the request has an
 * X-STREAM header and, when debug logging is on, first renders the body into memory and logs it.
 * It then sets the header and writes the body to the servlet stream. Subclasses supply the body
 * and may extend the header.
 */
package rallemex.iccube.server.gvi.request.common;

import rallemex.iccube.babylon.OlapBabylonService;
import rallemex.iccube.olap.loggers.OlapLoggers;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public abstract class GviRegularResponse extends GviResponse {

    /**
     * Set at the start of writeResponse, before any body is written, so doWriteResponseBody can
     * read it.
     */
    protected boolean isStream;

    @Override public void writeResponse(HttpServletRequest request, HttpServletResponse response, OlapBabylonService babylon) throws IOException {
        isStream = request.getHeader("X-STREAM") != null;
        if (OlapLoggers.GVI_RESPONSE.isDebugEnabled()) {
            // With debug logging on, doWriteResponseBody runs twice per reply. The first run here
            // uses the English babylon service, and the second, for the client, uses the request's
            // service.
            doWriteResponseDebug(OlapBabylonService.ENGLISH);
        }
        doWriteResponse(request, response, babylon);
    }

    protected void doWriteResponseDebug(OlapBabylonService babylon) {
        try {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            doWriteResponseBody(out, babylon);
            out.flush();
            final String debug = new String(out.toByteArray(), getCharsetEncoding());
            if (OlapLoggers.GVI_RESPONSE.isDebugEnabled()) {
                OlapLoggers.GVI_RESPONSE.debug("GVI response : " + debug);
            }
        } catch (IOException ignored) {
            OlapLoggers.GVI_RESPONSE.warn("Could not write debug response", ignored);
        }
    }

    protected void doWriteResponse(HttpServletRequest request, HttpServletResponse response, OlapBabylonService babylon) throws IOException {
        doWriteResponseHeader(response);
        final OutputStream out = response.getOutputStream();
        doWriteResponseBody(out, babylon);
        out.flush();
    }

    /**
     * The charset named in the content type comes from getCharsetEncoding, the same encoding used
     * to decode the debug copy.
     */
    protected void doWriteResponseHeader(HttpServletResponse response) {
        response.setContentType("text/plain; charset=" + getCharsetEncoding());
    }

    protected abstract void doWriteResponseBody(OutputStream out, OlapBabylonService babylon) throws IOException;

}
