package com.zebra.sdk.printer.discovery;

/**
 * Signals a discovery reply that could not be decoded.
 */
public class DiscoveryPacketDecodeException extends Exception {

    public DiscoveryPacketDecodeException(String message) {
        super(message);
    }
}
