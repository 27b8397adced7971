package com.fenvenex.utilities.sqlparser.core;

/**
 * Raised when a statement cannot be parsed or a listener refuses an element of it.
 */
public class ParseException extends Exception {

    public ParseException(String message) {
        super(message);
    }

    public ParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
