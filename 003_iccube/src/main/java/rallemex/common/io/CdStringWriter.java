package rallemex.common.io;

import java.io.Writer;

/**
 * A string writer keeping at most maxLen characters; remembers whether more were written.
 */
public class CdStringWriter extends Writer {

    private final StringBuilder buffer = new StringBuilder();

    private final int maxLen;

    private boolean truncated;

    public CdStringWriter(int maxLen) {
        this.maxLen = maxLen;
    }

    @Override
    public void write(char[] chars, int offset, int length) {
        final int room = maxLen - buffer.length();
        if (length > room) {
            truncated = true;
        }
        if (room > 0) {
            buffer.append(chars, offset, Math.min(length, room));
        }
    }

    public boolean isTruncated() {
        return truncated;
    }

    @Override
    public void flush() {
    }

    @Override
    public void close() {
    }

    @Override
    public String toString() {
        return buffer.toString();
    }
}
