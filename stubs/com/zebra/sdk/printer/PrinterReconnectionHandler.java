package com.zebra.sdk.printer;

/**
 * Receives the printer once a lost connection is back. Card printers use
 * {@link CardPrinterReconnectionHandler} instead.
 */
public interface PrinterReconnectionHandler {
}
