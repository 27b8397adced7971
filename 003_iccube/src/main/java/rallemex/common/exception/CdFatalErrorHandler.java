package rallemex.common.exception;

import org.apache.log4j.Logger;

/**
 * Handles the errors the program cannot recover from: logs them and, unless switched off, exits
 * the JVM with the given exit code. Subclasses may report the error elsewhere first and then call
 * the base implementation.
 */
public class CdFatalErrorHandler {

    private static final Logger LOGGER = Logger.getLogger(CdFatalErrorHandler.class);

    private volatile boolean fatalErrorExit;

    /**
     * Exits on a fatal error.
     */
    public CdFatalErrorHandler() {
        this(true);
    }

    public CdFatalErrorHandler(boolean fatalErrorExit) {
        this.fatalErrorExit = fatalErrorExit;
    }

    public void fatalErrorExit(boolean fatalErrorExit) {
        this.fatalErrorExit = fatalErrorExit;
    }

    public boolean isFatalErrorExit() {
        return fatalErrorExit;
    }

    public void handle(Throwable error, int exitCode) {
        LOGGER.fatal("fatal error [exit code:" + exitCode + "] : " + error.getMessage(), error);
        exit(exitCode);
    }

    public void handle(String error, int exitCode) {
        LOGGER.fatal("fatal error [exit code:" + exitCode + "] : " + error);
        exit(exitCode);
    }

    private void exit(int exitCode) {
        if (fatalErrorExit) {
            LOGGER.fatal("exiting [exit code:" + exitCode + "]");
            System.exit(exitCode);
        }
    }
}
