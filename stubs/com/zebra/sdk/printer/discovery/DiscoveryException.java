package com.zebra.sdk.printer.discovery;

/**
 * Signals that printer discovery could not be carried out.
 */
public class DiscoveryException extends Exception {

    public DiscoveryException(String message) {
        super(message);
    }
}
