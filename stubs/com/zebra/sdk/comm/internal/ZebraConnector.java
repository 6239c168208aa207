package com.zebra.sdk.comm.internal;

/**
 * Opens the underlying link of a status connection.
 */
public abstract class ZebraConnector {

    public abstract void open();

    public abstract void close();
}
