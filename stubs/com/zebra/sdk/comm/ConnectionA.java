package com.zebra.sdk.comm;

import com.zebra.sdk.comm.internal.ConnectionI;

/**
 * Common state of the stream connections: timeouts and the largest block written at once.
 */
public abstract class ConnectionA implements Connection, ConnectionI {
    protected int maxTimeoutForRead = 5000;
    protected int timeToWaitForMoreData = 500;
    protected int readTimeout = 5000;
    protected int maxDataToWrite = 1024;

    @Override
    public int getMaxTimeoutForRead() {
        return maxTimeoutForRead;
    }

    @Override
    public void setMaxTimeoutForRead(int milliseconds) {
        this.maxTimeoutForRead = milliseconds;
    }

    @Override
    public void setReadTimeout(int milliseconds) {
        this.readTimeout = milliseconds;
    }

    @Override
    public void setMaxDataToWrite(int maxBytes) {
        this.maxDataToWrite = maxBytes;
    }

    @Override
    public byte[] read(int maxLength) {
        return read(maxLength, false);
    }

    public int getTimeToWaitForMoreData() {
        return timeToWaitForMoreData;
    }
}
