package com.zebra.sdk.btleComm;

import android.content.Context;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.printer.discovery.DiscoveredPrinterBluetooth;

/**
 * A printer found by a Bluetooth LE scan.
 */
public class DiscoveredPrinterBluetoothLe extends DiscoveredPrinterBluetooth {
    private final Context context;

    public DiscoveredPrinterBluetoothLe(String address, String friendlyName, Context context) {
        super(address, friendlyName);
        this.context = context;
    }

    @Override
    public Connection getConnection() {
        // The connection built here cannot open, unlike the SDK's working Bluetooth LE link.
        return new BluetoothLeConnection(address, 5000, 500, context);
    }
}
