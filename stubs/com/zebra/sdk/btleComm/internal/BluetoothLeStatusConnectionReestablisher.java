package com.zebra.sdk.btleComm.internal;

import com.zebra.sdk.btleComm.BluetoothLeStatusConnection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.ConnectionReestablisher;
import com.zebra.sdk.printer.PrinterReconnectionHandler;

/**
 * Reconnection of a Bluetooth LE status connection; not available, like the connection itself.
 */
public class BluetoothLeStatusConnectionReestablisher implements ConnectionReestablisher {
    private final BluetoothLeStatusConnection connection;

    public BluetoothLeStatusConnectionReestablisher(BluetoothLeStatusConnection connection, long thresholdMilliseconds) {
        this.connection = connection;
    }

    /**
     * Drops the threshold and always throws; the SDK's class waits that long for the printer.
     */
    @Override
    public void reestablishConnection(PrinterReconnectionHandler handler) {
        throw new ConnectionException("Bluetooth LE connections are not supported (" + connection + ")");
    }
}
