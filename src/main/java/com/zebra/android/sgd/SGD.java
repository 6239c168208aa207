/*
 * Gives callers that hold an old-style ZebraPrinterConnection static DO, GET and SET calls, which
 * forward to com.zebra.sdk.printer.SGD. Each method converts the connection with
 * getConvertedNewStyleConnection() and passes the other arguments through unchanged. It rethrows
 * any ConnectionException as a ZebraPrinterConnectionException built from that exception's
 * localized message.
 */
package com.zebra.android.sgd;

import com.zebra.android.comm.ZebraPrinterConnection;
import com.zebra.android.comm.ZebraPrinterConnectionException;
import com.zebra.sdk.comm.ConnectionException;

public class SGD {
    /**
     * The private constructor keeps the class static-only, and no instance is created anywhere in
     * it.
     */
    private SGD() {
    }

    public static String DO(String action, String value, ZebraPrinterConnection printerConnection) throws ZebraPrinterConnectionException {
        try {
            // The SDK's string result is returned as it is, with no trimming or null check at this
            // layer.
            return com.zebra.sdk.printer.SGD.DO(action, value, printerConnection.getConvertedNewStyleConnection());
        } catch (ConnectionException e) {
            // The new exception is built from the message text alone, and the ConnectionException
            // is not passed along with it.
            throw new ZebraPrinterConnectionException(e.getLocalizedMessage());
        }
    }

    /**
     * os and softwareId go to the SDK untouched, and this layer does no checking of their values.
     */
    public static String DO(String action, String value, ZebraPrinterConnection printerConnection, int os, int softwareId) throws ZebraPrinterConnectionException {
        try {
            return com.zebra.sdk.printer.SGD.DO(action, value, printerConnection.getConvertedNewStyleConnection(), os, softwareId);
        } catch (ConnectionException e) {
            throw new ZebraPrinterConnectionException(e.getLocalizedMessage());
        }
    }

    /**
     * GET mirrors DO without a value argument and returns the SDK's reply string.
     */
    public static String GET(String command, ZebraPrinterConnection printerConnection) throws ZebraPrinterConnectionException {
        try {
            return com.zebra.sdk.printer.SGD.GET(command, printerConnection.getConvertedNewStyleConnection());
        } catch (ConnectionException e) {
            throw new ZebraPrinterConnectionException(e.getLocalizedMessage());
        }
    }

    public static String GET(String command, ZebraPrinterConnection printerConnection, int os, int softwareId) throws ZebraPrinterConnectionException {
        try {
            return com.zebra.sdk.printer.SGD.GET(command, printerConnection.getConvertedNewStyleConnection(), os, softwareId);
        } catch (ConnectionException e) {
            throw new ZebraPrinterConnectionException(e.getLocalizedMessage());
        }
    }

    /**
     * SET returns nothing. This int overload and the String overload below differ only in the type
     * of value handed to the SDK.
     */
    public static void SET(String command, int value, ZebraPrinterConnection printerConnection) throws ZebraPrinterConnectionException {
        try {
            com.zebra.sdk.printer.SGD.SET(command, value, printerConnection.getConvertedNewStyleConnection());
        } catch (ConnectionException e) {
            throw new ZebraPrinterConnectionException(e.getLocalizedMessage());
        }
    }

    public static void SET(String command, String value, ZebraPrinterConnection printerConnection) throws ZebraPrinterConnectionException {
        try {
            com.zebra.sdk.printer.SGD.SET(command, value, printerConnection.getConvertedNewStyleConnection());
        } catch (ConnectionException e) {
            throw new ZebraPrinterConnectionException(e.getLocalizedMessage());
        }
    }
}
