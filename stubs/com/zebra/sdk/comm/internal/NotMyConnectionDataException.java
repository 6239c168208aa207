package com.zebra.sdk.comm.internal;

/**
 * Signals connection data that a connection type does not understand.
 */
public class NotMyConnectionDataException extends Exception {

    public NotMyConnectionDataException(String message) {
        super(message);
    }
}
