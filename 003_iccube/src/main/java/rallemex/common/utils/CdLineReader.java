package rallemex.common.utils;

import java.io.Closeable;
import java.io.IOException;

import org.jetbrains.annotations.Nullable;

/**
 * Reads text line by line, counting the lines.
 */
public interface CdLineReader extends Closeable {

    /**
     * The next line (without its end of line); null at the end.
     */
    @Nullable
    String readLine() throws IOException;

    /**
     * The number of the line last read (1 for the first one).
     */
    int getLineNumber();

    /**
     * What is read (e.g. a file name), for the error messages.
     */
    String getName();
}
