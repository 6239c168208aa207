package com.zebra.sdk.printer;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;

/**
 * Set/get/do commands of label printers. Card printers do not take them, and the label printer
 * command layer is not part of this SDK build, so every call fails with a ConnectionException.
 */
public class SGD {

    private SGD() {
    }

    public static String DO(String action, String value, Connection connection) {
        throw unsupported(action);
    }

    public static String DO(String action, String value, Connection connection, int maxTimeoutForRead, int timeToWaitForMoreData) {
        throw unsupported(action);
    }

    public static String GET(String setting, Connection connection) {
        throw unsupported(setting);
    }

    public static String GET(String setting, Connection connection, int maxTimeoutForRead, int timeToWaitForMoreData) {
        throw unsupported(setting);
    }

    public static void SET(String setting, int value, Connection connection) {
        throw unsupported(setting);
    }

    public static void SET(String setting, String value, Connection connection) {
        throw unsupported(setting);
    }

    private static ConnectionException unsupported(String name) {
        return new ConnectionException("SGD command '" + name + "' is not supported by card printers");
    }
}
