/*
 * Sends a raw byte array to the client as a download. The constructor keeps the bytes, the content
 * type and the attachment name. writeResponse passes these and the byte count to
 * IcCubeHttpAttachment.writeHeaders, then writes the bytes to the servlet output stream and
 * flushes.
 */
package rallemex.iccube.server.gvi.request.common;

import rallemex.iccube.babylon.OlapBabylonService;
import rallemex.iccube.server.http.IcCubeHttpAttachment;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.OutputStream;

public class GviByteBufferResponse extends GviResponse {

    private final String attachmentName;
    private final String contentType;
    private final byte[] content;

    public GviByteBufferResponse(String contentType, byte[] content, String attachmentName) {
        this.contentType = contentType;
        this.content = content;
        this.attachmentName = attachmentName;
    }

    /**
     * Puts "attachment/" in front of the content type, so a content type of "text/csv" is reported
     * as "attachment/text/csv".
     */
    @Override public String getFriendlyType() {
        return "attachment/" + contentType;
    }

    @Override public void writeResponse(HttpServletRequest request, HttpServletResponse response, OlapBabylonService babylon) throws IOException {
        IcCubeHttpAttachment.writeHeaders(response, attachmentName, contentType, content.length);
        OutputStream out = response.getOutputStream();
        out.write(content);
        out.flush();
    }

}
