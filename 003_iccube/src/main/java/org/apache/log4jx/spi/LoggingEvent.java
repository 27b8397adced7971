package org.apache.log4jx.spi;

/**
 * One event handed to an appender: the message only (the audit writers format it themselves).
 */
public class LoggingEvent {

    private final Object message;

    public LoggingEvent(Object message) {
        this.message = message;
    }

    public Object getMessage() {
        return message;
    }
}
