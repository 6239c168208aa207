package com.zebra.sdk.comm;

/**
 * Signals a failure while streaming data to a connection.
 */
public class LogStreamException extends ConnectionException {

    public LogStreamException(String message) {
        super(message);
    }

    public LogStreamException(String message, Throwable cause) {
        super(message, cause);
    }
}
