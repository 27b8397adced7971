package rallemex.common.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import org.apache.commons.io.ByteOrderMark;
import org.apache.commons.io.input.BOMInputStream;
import org.jetbrains.annotations.Nullable;

public class CdIoUtils {

    private CdIoUtils() {
    }

    /**
     * A stream on the file that skips a leading byte order mark (UTF-8/16/32). The encoding is the
     * one the caller reads the content with; the BOM is skipped whatever it is.
     */
    public static InputStream createInputStreamBOM(File file, @Nullable String encoding) throws IOException {
        return BOMInputStream.builder()
                .setInputStream(Files.newInputStream(file.toPath()))
                .setByteOrderMarks(ByteOrderMark.UTF_8, ByteOrderMark.UTF_16BE, ByteOrderMark.UTF_16LE, ByteOrderMark.UTF_32BE, ByteOrderMark.UTF_32LE)
                .setInclude(false)
                .get();
    }
}
