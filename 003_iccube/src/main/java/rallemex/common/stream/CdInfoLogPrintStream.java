package rallemex.common.stream;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.apache.log4j.Logger;

/**
 * A print stream writing each printed line to the logger (INFO).
 */
public class CdInfoLogPrintStream extends PrintStream {

    public CdInfoLogPrintStream(Logger logger) {
        super(new LineOutputStream(logger), true, StandardCharsets.UTF_8);
    }

    private static class LineOutputStream extends OutputStream {

        private final Logger logger;

        private final ByteArrayOutputStream line = new ByteArrayOutputStream();

        LineOutputStream(Logger logger) {
            this.logger = logger;
        }

        @Override
        public synchronized void write(int b) {
            if (b == '\n') {
                logLine();
            }
            else if (b != '\r') {
                line.write(b);
            }
        }

        @Override
        public synchronized void close() {
            if (line.size() > 0) {
                logLine();
            }
        }

        private void logLine() {
            logger.info(line.toString(StandardCharsets.UTF_8));
            line.reset();
        }
    }
}
