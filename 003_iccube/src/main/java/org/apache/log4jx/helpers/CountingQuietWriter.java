package org.apache.log4jx.helpers;

import java.io.IOException;
import java.io.Writer;

import org.apache.log4jx.spi.ErrorHandler;

/**
 * Quiet writer that counts the characters written (the rolling appenders compare it to their
 * maximum file size).
 */
public class CountingQuietWriter extends QuietWriter {

    protected long count;

    public CountingQuietWriter(Writer writer, ErrorHandler errorHandler) {
        super(writer, errorHandler);
    }

    @Override
    public void write(String string) {
        try {
            out.write(string);
            count += string.length();
        } catch (IOException e) {
            errorHandler.error("failed to write [" + string + "]", e);
        }
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }
}
