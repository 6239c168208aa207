package com.zebra.sdk.comm;

/**
 * A link to a printer: opened, written to and closed by the SDK for each operation.
 */
public interface Connection {

    /** Opens the link; does nothing when it is already open. */
    void open();

    void close();

    boolean isConnected();

    void write(byte[] data, int offset, int length);

    int getMaxTimeoutForRead();

    void setMaxTimeoutForRead(int milliseconds);

    /** The printer's address without the connection type, e.g. the host of a TCP connection. */
    String getSimpleConnectionName();

    ConnectionReestablisher getConnectionReestablisher(long thresholdMilliseconds);
}
