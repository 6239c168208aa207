package com.zebra.sdk.common.card.exceptions;

/**
 * Signals a card printer error; the code given with it is the printer's or the SDK's numeric error
 * code, whose description is the message.
 */
public class ZebraCardException extends Exception {

    public ZebraCardException(String message) {
        super(message);
    }

    public ZebraCardException(String message, Throwable cause) {
        super(message, cause);
    }

    public ZebraCardException(int errorCode, String message) {
        super(message);
    }

    public ZebraCardException(int errorCode, String message, Throwable cause) {
        super(message, cause);
    }
}
