package com.zebra.sdk.device;

/**
 * Signals an argument the printer API does not accept.
 */
public class ZebraIllegalArgumentException extends Exception {

    public ZebraIllegalArgumentException(String message) {
        super(message);
    }
}
