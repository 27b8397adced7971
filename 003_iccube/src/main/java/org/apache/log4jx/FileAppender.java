package org.apache.log4jx;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.apache.log4jx.helpers.QuietWriter;
import org.apache.log4jx.spi.ErrorHandler;
import org.apache.log4jx.spi.LoggingEvent;

/**
 * Appends the events, formatted by the layout, to a file. Opening a file writes the layout's
 * header; write errors go to the error handler (reported once on the standard error).
 */
public class FileAppender {

    protected final String name;

    protected Layout layout;
    protected ErrorHandler errorHandler = new ErrorHandler() {
        private boolean reported;

        @Override
        public synchronized void error(String message, Exception e) {
            if (!reported) {
                reported = true;
                System.err.println("appender [" + name + "] : " + message + " : " + e);
            }
        }
    };

    protected QuietWriter qw;
    protected String fileName;
    protected boolean fileAppend = true;
    protected boolean immediateFlush = true;
    protected boolean bufferedIO;
    protected int bufferSize = 8 * 1024;
    protected String encoding;
    protected boolean closed;

    public FileAppender(String name) {
        this.name = name;
    }

    public void setLayout(Layout layout) {
        this.layout = layout;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public void setImmediateFlush(boolean immediateFlush) {
        this.immediateFlush = immediateFlush;
    }

    public void setBufferedIO(boolean bufferedIO) {
        this.bufferedIO = bufferedIO;
        if (bufferedIO) {
            immediateFlush = false;
        }
    }

    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    public void setAppend(boolean append) {
        this.fileAppend = append;
    }

    /**
     * Only records the file name; activateOptions opens it.
     */
    public void setFile(String file) {
        this.fileName = file.trim();
    }

    public String getFile() {
        return fileName;
    }

    /**
     * Opens the file named by setFile (errors go to the error handler).
     */
    public void activateOptions() {
        if (fileName != null) {
            try {
                setFile(fileName, fileAppend, bufferedIO, bufferSize);
            } catch (IOException e) {
                errorHandler.error("setFile(" + fileName + "," + fileAppend + ") call failed", e);
            }
        }
    }

    /**
     * Closes the current file and opens fileName (creating its parent directories), then writes
     * the header.
     */
    public synchronized void setFile(String fileName, boolean append, boolean bufferedIO, int bufferSize) throws IOException {
        if (bufferedIO) {
            setImmediateFlush(false);
        }

        closeFile();

        FileOutputStream ostream;
        try {
            ostream = new FileOutputStream(fileName, append);
        } catch (FileNotFoundException ex) {
            File parent = new File(fileName).getParentFile();
            if (parent != null && !parent.exists() && parent.mkdirs()) {
                ostream = new FileOutputStream(fileName, append);
            } else {
                throw ex;
            }
        }

        Writer fw = encoding != null ? new OutputStreamWriter(ostream, encoding) : new OutputStreamWriter(ostream);
        if (bufferedIO) {
            fw = new BufferedWriter(fw, bufferSize);
        }

        setQWForFiles(fw);

        this.fileName = fileName;
        this.fileAppend = append;
        this.bufferedIO = bufferedIO;
        this.bufferSize = bufferSize;
        this.closed = false;

        writeHeader();
    }

    protected void setQWForFiles(Writer writer) {
        qw = new QuietWriter(writer, errorHandler);
    }

    protected void writeHeader() {
        if (layout != null && qw != null) {
            String h = layout.getHeader();
            if (h != null) {
                qw.write(h);
            }
        }
    }

    protected void writeFooter() {
        if (layout != null && qw != null) {
            String f = layout.getFooter();
            if (f != null) {
                qw.write(f);
                qw.flush();
            }
        }
    }

    public synchronized void doAppend(LoggingEvent event) {
        if (closed || qw == null || layout == null) {
            return;
        }
        subAppend(event);
    }

    protected void subAppend(LoggingEvent event) {
        qw.write(layout.format(event));
        if (immediateFlush) {
            qw.flush();
        }
    }

    protected void closeFile() {
        if (qw != null) {
            try {
                qw.close();
            } catch (IOException e) {
                errorHandler.error("could not close [" + fileName + "]", e);
            }
            qw = null;
        }
    }

    public synchronized void close() {
        if (closed) {
            return;
        }
        closed = true;
        writeFooter();
        closeFile();
    }
}
