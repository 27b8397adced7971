package rallemex.iccube.fs;

import java.io.File;

/**
 * A (temporary) file to be sent to the client with the name it is downloaded as.
 */
public class OlapAttachment {

    public final File file;

    public final String attachmentName;

    public OlapAttachment(final File file, final String attachmentName) {
        this.file = file;
        this.attachmentName = attachmentName;
    }

    public File getFile() {
        return file;
    }

    public String getAttachmentName() {
        return attachmentName;
    }
}
