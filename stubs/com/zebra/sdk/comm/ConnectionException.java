package com.zebra.sdk.comm;

/**
 * Signals a failure to open, read from or write to a printer connection.
 * <p>
 * Unchecked: the SDK files open and close connections without declaring or catching it, while
 * other call sites catch it explicitly.
 */
public class ConnectionException extends RuntimeException {

    public ConnectionException(String message) {
        super(message);
    }

    public ConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
