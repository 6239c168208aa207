package com.zebra.sdk.printer.discovery;

/**
 * Receives the printers a discovery finds, then either the end of the discovery or an error.
 */
public interface DiscoveryHandler {

    void foundPrinter(DiscoveredPrinter printer);

    void discoveryFinished();

    void discoveryError(String message);
}
