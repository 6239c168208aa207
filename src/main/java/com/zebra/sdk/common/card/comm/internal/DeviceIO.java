/*
 * Contract for a byte-level link to a card device: opening, closing and status, a raw read into a
 * caller's buffer, a write of the first bytes of a buffer, and queries for timeout and address.
 * DeviceStream implements it on top of an SDK Connection.
 */
package com.zebra.sdk.common.card.comm.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.LogStreamException;

/**
 * DeviceIO interface represents an object/class that implements a device communications interface.
 */
public interface DeviceIO {
    void close();

    String getComType();

    Connection getConnection();

    String getDeviceAddress();

    int getReadTimeout();

    int getTcpPort(int protocol);

    boolean isOpen();

    boolean open();

    /**
     * In DeviceStream the result is the number of bytes copied into buffer, starting at index 0.
     */
    int read(byte[] buffer, int maxLength, boolean readFeedback) throws ConnectionException;

    void setConnection(Connection connection);

    void setReadTimeout(int timeout);

    boolean write(byte[] buffer, int length) throws LogStreamException;
}
