package org.apache.log4jx;

import java.io.File;
import java.io.IOException;
import java.io.Writer;

import org.apache.log4jx.helpers.CountingQuietWriter;
import org.apache.log4jx.helpers.OptionConverter;
import org.apache.log4jx.spi.LoggingEvent;

/**
 * File appender that renames "file" to "file.1" (shifting "file.N" to "file.N+1", dropping the
 * one beyond maxBackupIndex) and starts a new file once the current one reaches maxFileSize.
 */
public class RollingFileAppender extends FileAppender {

    protected long maxFileSize = 10 * 1024 * 1024;
    protected int maxBackupIndex = 1;

    public RollingFileAppender(String name) {
        super(name);
    }

    public void setMaxFileSize(String value) {
        maxFileSize = OptionConverter.toFileSize(value, maxFileSize + 1);
    }

    public void setMaxBackupIndex(int maxBackupIndex) {
        this.maxBackupIndex = maxBackupIndex;
    }

    @Override
    public synchronized void setFile(String fileName, boolean append, boolean bufferedIO, int bufferSize) throws IOException {
        super.setFile(fileName, append, this.bufferedIO, this.bufferSize);
        if (append) {
            ((CountingQuietWriter) qw).setCount(new File(fileName).length());
        }
    }

    @Override
    protected void setQWForFiles(Writer writer) {
        qw = new CountingQuietWriter(writer, errorHandler);
    }

    @Override
    protected void subAppend(LoggingEvent event) {
        super.subAppend(event);
        if (fileName != null && qw != null && ((CountingQuietWriter) qw).getCount() >= maxFileSize) {
            rollOver();
        }
    }

    public void rollOver() {
        if (maxBackupIndex > 0) {
            File oldest = new File(fileName + '.' + maxBackupIndex);
            if (oldest.exists() && !oldest.delete()) {
                return;
            }
            for (int i = maxBackupIndex - 1; i >= 1; i--) {
                File file = new File(fileName + "." + i);
                if (file.exists() && !file.renameTo(new File(fileName + '.' + (i + 1)))) {
                    return;
                }
            }
            closeFile();
            if (!new File(fileName).renameTo(new File(fileName + "." + 1))) {
                reopen(true);
                return;
            }
        }
        reopen(false);
    }

    private void reopen(boolean append) {
        try {
            setFile(fileName, append, bufferedIO, bufferSize);
        } catch (IOException e) {
            errorHandler.error("setFile(" + fileName + ", " + append + ") call failed", e);
        }
    }
}
