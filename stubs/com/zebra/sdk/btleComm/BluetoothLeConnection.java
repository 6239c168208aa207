package com.zebra.sdk.btleComm;

import android.content.Context;

import com.zebra.sdk.comm.ConnectionA;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.ConnectionReestablisher;

/**
 * Raw channel to a Bluetooth LE printer. Bluetooth LE links are not part of this SDK build;
 * opening fails with a ConnectionException.
 */
public class BluetoothLeConnection extends ConnectionA {
    private final String macAddress;
    private final Context context;
    private final String friendlyName = "";

    public BluetoothLeConnection(String macAddress, int maxTimeoutForRead, int timeToWaitForMoreData, Context context) {
        this.macAddress = macAddress;
        this.maxTimeoutForRead = maxTimeoutForRead;
        this.timeToWaitForMoreData = timeToWaitForMoreData;
        this.context = context;
    }

    public String getMACAddress() {
        return macAddress;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    @Override
    public void open() {
        throw new ConnectionException("Bluetooth LE connections are not supported (" + macAddress + ")");
    }

    @Override
    public void close() {
    }

    @Override
    public boolean isConnected() {
        // Fixed at false, while the SDK's Bluetooth LE connection reports whether its link is up.
        return false;
    }

    @Override
    public void write(byte[] data, int offset, int length) {
        throw new ConnectionException("The connection is not open");
    }

    @Override
    public byte[] read(int maxLength, boolean isZxp) {
        throw new ConnectionException("The connection is not open");
    }

    @Override
    public String getSimpleConnectionName() {
        return macAddress + ":" + friendlyName;
    }

    @Override
    public ConnectionReestablisher getConnectionReestablisher(long thresholdMilliseconds) {
        // Throws instead of returning a reestablisher, as the SDK's connections do.
        throw new ConnectionException("Bluetooth LE connections are not supported (" + macAddress + ")");
    }

    @Override
    public String toString() {
        return "BluetoothLe:" + macAddress + ":" + friendlyName;
    }
}
