package com.zebra.sdk.common.card.exceptions;

/**
 * Signals a card printer error. The error code is the printer's or the SDK's numeric code
 * (0 when none was given).
 */
public class ZebraCardException extends Exception {

    private final int errorCode;

    public ZebraCardException(String message) {
        this(0, message);
    }

    public ZebraCardException(String message, Throwable cause) {
        this(0, message, cause);
    }

    public ZebraCardException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public ZebraCardException(int errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
