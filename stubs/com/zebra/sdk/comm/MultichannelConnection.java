package com.zebra.sdk.comm;

/**
 * A printer reached over two channels: raw for print data and settings for status queries.
 * The Connection methods act on the raw channel.
 */
public abstract class MultichannelConnection implements Connection {
    protected Connection raw;
    protected Connection settings;

    @Override
    public void open() {
        raw.open();
        settings.open();
    }

    @Override
    public void close() {
        raw.close();
        settings.close();
    }

    @Override
    public boolean isConnected() {
        return raw.isConnected();
    }

    @Override
    public void write(byte[] data, int offset, int length) {
        raw.write(data, offset, length);
    }

    @Override
    public int getMaxTimeoutForRead() {
        return raw.getMaxTimeoutForRead();
    }

    @Override
    public void setMaxTimeoutForRead(int milliseconds) {
        raw.setMaxTimeoutForRead(milliseconds);
    }

    @Override
    public String getSimpleConnectionName() {
        return raw.getSimpleConnectionName();
    }

    @Override
    public ConnectionReestablisher getConnectionReestablisher(long thresholdMilliseconds) {
        return raw.getConnectionReestablisher(thresholdMilliseconds);
    }
}
