package com.zebra.sdk.comm;

import com.zebra.sdk.comm.internal.ZebraConnector;

/**
 * Base of the status-channel connections; the link itself is opened by a ZebraConnector.
 */
public abstract class ConnectionStatusA extends ConnectionA {
    protected ZebraConnector zebraConnector;
    protected boolean isConnected = false;

    @Override
    public void open() {
        if (!isConnected) {
            zebraConnector.open();
            isConnected = true;
        }
    }

    @Override
    public void close() {
        if (isConnected) {
            zebraConnector.close();
        }
        isConnected = false;
    }

    @Override
    public boolean isConnected() {
        return isConnected;
    }

    /**
     * Always throws here, while the SDK's status connections carry status queries both ways.
     */
    @Override
    public void write(byte[] data, int offset, int length) {
        throw new ConnectionException("The status channel does not accept data");
    }

    @Override
    public byte[] read(int maxLength, boolean isZxp) {
        throw new ConnectionException("The status channel has no data to read");
    }
}
