package rallemex.iccube.server.request.processor.print.chrome;

import rallemex.iccube.server.gvi.request.common.GviByteBufferResponse;
import rallemex.iccube.server.gvi.request.common.GviResponse;
import rallemex.iccube.server.request.processor.print.IcCubePrintJob;
import rallemex.iccube.server.request.processor.print.IcCubePrintJobResult;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * Result of a successful print job: the generated file (PDF or widget data) in memory.
 */
public class IcCubeChromePrintJobResult extends IcCubePrintJobResult {
    private final String contentType;
    private final byte[] content;

    public IcCubeChromePrintJobResult(@NotNull IcCubePrintJob job, String contentType, byte[] content, String attachmentName) {
        super(job, attachmentName);
        this.contentType = contentType;
        this.content = content;
    }

    @Override
    public Serializable getAttachmentContent() {
        return content;
    }

    @Override
    public byte[] getAttachmentContentEx() {
        return content;
    }

    @Override
    public GviResponse getResponse() {
        return new GviByteBufferResponse(contentType, content, attachmentName);
    }
}
