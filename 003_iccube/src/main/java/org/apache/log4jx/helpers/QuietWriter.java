package org.apache.log4jx.helpers;

import java.io.FilterWriter;
import java.io.IOException;
import java.io.Writer;

import org.apache.log4jx.spi.ErrorHandler;

/**
 * Writer that hands its I/O errors to an error handler instead of throwing them.
 */
public class QuietWriter extends FilterWriter {

    protected final ErrorHandler errorHandler;

    public QuietWriter(Writer writer, ErrorHandler errorHandler) {
        super(writer);
        this.errorHandler = errorHandler;
    }

    @Override
    public void write(String string) {
        if (string != null) {
            try {
                out.write(string);
            } catch (IOException e) {
                errorHandler.error("failed to write [" + string + "]", e);
            }
        }
    }

    @Override
    public void flush() {
        try {
            out.flush();
        } catch (IOException e) {
            errorHandler.error("failed to flush writer", e);
        }
    }
}
