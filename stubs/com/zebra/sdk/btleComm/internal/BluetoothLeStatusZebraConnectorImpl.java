package com.zebra.sdk.btleComm.internal;

import android.content.Context;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.internal.ZebraConnector;

/**
 * Opens the status channel of a Bluetooth LE printer. Bluetooth LE links are not part of this
 * SDK build; opening fails with a ConnectionException.
 */
public class BluetoothLeStatusZebraConnectorImpl extends ZebraConnector {
    private final String macAddress;
    private Context context;

    public BluetoothLeStatusZebraConnectorImpl(String macAddress, Context context) {
        this.macAddress = macAddress;
        this.context = context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void open() {
        throw new ConnectionException("Bluetooth LE connections are not supported (" + macAddress + ")");
    }

    @Override
    public void close() {
    }
}
