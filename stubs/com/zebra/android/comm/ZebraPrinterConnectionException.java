package com.zebra.android.comm;

/**
 * Connection failure in the older printer API.
 */
public class ZebraPrinterConnectionException extends Exception {

    public ZebraPrinterConnectionException(String message) {
        super(message);
    }
}
