package com.zebra.sdk.comm;

import com.zebra.sdk.printer.PrinterReconnectionHandler;

/**
 * Waits for a printer to come back after it went offline (for example after a firmware update)
 * and hands over a new connection to it.
 */
public interface ConnectionReestablisher {

    void reestablishConnection(PrinterReconnectionHandler handler);
}
