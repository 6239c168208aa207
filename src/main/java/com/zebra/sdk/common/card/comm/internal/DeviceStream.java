/*
 * Adapts an SDK Connection to DeviceIO and picks behaviour by the connection's class:
 * TcpConnection, other ConnectionA types, or anything else. The printer type decides which static
 * timeout field setReadTimeout updates. It also supplies the flag passed to TCP reads, which is
 * true only for ZXP printers. setConnection swaps the underlying link for every later call.
 */
package com.zebra.sdk.common.card.comm.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionA;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.LogStreamException;
import com.zebra.sdk.comm.TcpConnection;
import com.zebra.sdk.comm.internal.ConnectionI;
import com.zebra.sdk.common.card.enumerations.PrinterType;
import com.zebra.sdk.zmotif.comm.internal.ZMCBase;

/**
 * DeviceStream is concrete class that implements DeviceIO interface.
 */
public class DeviceStream implements DeviceIO {
    /**
     * These are static and public, so setReadTimeout on any instance changes the value seen
     * everywhere for that printer type.
     */
    public static int ZMOTIF_MAX_READ_TIMEOUT_MS = 10000;
    public static int ZXP_MAX_READ_TIMEOUT_MS = 20000;
    private Connection connection;
    private final PrinterType printerType;

    public DeviceStream(Connection connection, PrinterType printerType) {
        this.connection = connection;
        this.printerType = printerType;
    }

    public void close() {
        this.connection.close();
    }

    public String getComType() {
        // Returns ENET for TcpConnection, USB for any other ConnectionA, and an empty string for
        // connections outside ConnectionA.
        return this.connection instanceof ConnectionA ? (this.connection instanceof TcpConnection ? "ENET" : "USB") : "";
    }

    public Connection getConnection() {
        return this.connection;
    }

    public String getDeviceAddress() {
        return this.connection.toString();
    }

    public int getReadTimeout() {
        return this.connection.getMaxTimeoutForRead();
    }

    public int getTcpPort(int protocol) {
        // Non-TCP connections give 0. A port string that is not numeric makes parseInt throw
        // NumberFormatException.
        return this.connection instanceof TcpConnection ? Integer.parseInt(((TcpConnection) this.connection).getPortNumber()) : 0;
    }

    public boolean isOpen() {
        return this.connection.isConnected();
    }

    public boolean open() {
        // Always returns true; a failed open surfaces as the exception thrown by connection.open
        // instead.
        this.connection.open();
        return true;
    }

    public int read(byte[] dataBuffer, int maxLength, boolean readFeedback) throws ConnectionException {
        if (!(this.connection instanceof ConnectionA)) {
            throw new ConnectionException("Invalid connection type");
        }
        ((ConnectionI) this.connection).setReadTimeout(this.connection.getMaxTimeoutForRead());
        byte[] response = this.connection instanceof TcpConnection ? ((ConnectionI) this.connection).read(maxLength, this.printerType == PrinterType.ZXP) : ((ConnectionI) this.connection).read(maxLength);
        if (response != null) {
            int recvCount = response.length;
            // dataBuffer must hold at least response.length bytes, otherwise arraycopy throws;
            // maxLength bounds what the connection is asked for. A null response yields 0.
            System.arraycopy(response, 0, dataBuffer, 0, recvCount);
            return recvCount;
        }
        return 0;
    }

    public void setConnection(Connection connection) {
        this.connection = connection;
    }

    public void setReadTimeout(int timeout) {
        ((ConnectionI) this.connection).setMaxTimeoutForRead(timeout);
        if (this.printerType == PrinterType.ZXP) {
            ZXP_MAX_READ_TIMEOUT_MS = timeout;
        } else {
            ZMOTIF_MAX_READ_TIMEOUT_MS = timeout;
        }
    }

    public boolean write(byte[] buffer, int length) throws LogStreamException {
        if (this.connection instanceof ConnectionA) {
            ((ConnectionI) this.connection).setMaxDataToWrite(ZMCBase.maxPacketSize);
        }
        this.connection.write(buffer, 0, length);
        return true;
    }
}
