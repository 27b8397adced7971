/*
 * Base outcome of a print job: an optional attachment name plus the content and the response to
 * send back. The defaults describe success, with HTTP error code -1, no error text and isInError
 * false; error results override all three.
 */
package rallemex.iccube.server.request.processor.print;

import rallemex.iccube.server.gvi.request.common.GviResponse;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class IcCubePrintJobResult {
    private final IcCubePrintJob job;
    @Nullable
    protected final String attachmentName;

    public IcCubePrintJobResult(@NotNull IcCubePrintJob job, @Nullable String attachmentName) {
        this.job = job;
        this.attachmentName = attachmentName;
    }

    protected IcCubePrintJobResult(@NotNull IcCubePrintJob job) {
        // For results without an attachment; the name stays null.
        this(job, null);
    }

    @Nullable
    public abstract Serializable getAttachmentContent();

    @Nullable
    public abstract byte[] getAttachmentContentEx();

    @Nullable
    public String getAttachmentName() {
        return this.attachmentName;
    }

    public int getHttpErrorCode() {
        return -1;
    }

    @Nullable
    public String getError() {
        return null;
    }

    public boolean isInError() {
        return false;
    }

    public abstract GviResponse getResponse();
}
