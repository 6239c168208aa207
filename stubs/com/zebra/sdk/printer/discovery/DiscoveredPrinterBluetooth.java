package com.zebra.sdk.printer.discovery;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;

/**
 * A printer found over Bluetooth: its MAC address and friendly name.
 */
public class DiscoveredPrinterBluetooth extends DiscoveredPrinter {
    public final String friendlyName;

    public DiscoveredPrinterBluetooth(String address, String friendlyName) {
        super(address);
        this.friendlyName = friendlyName;
    }

    @Override
    public Connection getConnection() {
        // Throws here, unlike the SDK, which returns a Bluetooth connection to address.
        throw new ConnectionException("Bluetooth classic connections are not part of this SDK build");
    }
}
