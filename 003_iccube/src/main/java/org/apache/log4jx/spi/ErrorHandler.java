package org.apache.log4jx.spi;

/**
 * Receives the I/O errors an appender's writer swallows.
 */
public interface ErrorHandler {

    void error(String message, Exception e);
}
