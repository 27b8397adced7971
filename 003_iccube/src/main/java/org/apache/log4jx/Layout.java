package org.apache.log4jx;

import org.apache.log4jx.spi.LoggingEvent;

/**
 * Turns an event into the text an appender writes; the header is written once when a file opens.
 */
public abstract class Layout {

    public abstract String format(LoggingEvent event);

    public String getHeader() {
        return null;
    }

    public String getFooter() {
        return null;
    }

    public abstract boolean ignoresThrowable();

    public abstract void activateOptions();
}
