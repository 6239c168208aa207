package com.zebra.sdk.comm;

import com.zebra.sdk.comm.internal.ConnectionI;
import com.zebra.sdk.common.card.comm.internal.TcpCardConnectionReestablisher;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * Raw TCP connection to a printer (port 9100 by default on card printers). The SDK opens and
 * closes it around every operation, so open() reconnects after close() and does nothing while
 * the socket is up.
 */
public class TcpConnection extends ConnectionA implements Connection, ConnectionI {
    /** Set by the printer factory once the printer is known to be a card printer. */
    public boolean isCardPrinter = false;
    /** The printer's serial number, when the factory could read it. */
    public String serialNumber = "";

    private final String address;
    private final int port;
    private Socket socket;
    private InputStream in;
    private OutputStream out;

    public TcpConnection(String address, int port) {
        this.address = address;
        this.port = port;
    }

    @Override
    public synchronized void open() {
        if (isConnected()) {
            return;
        }
        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(address, port), maxTimeoutForRead);
            socket.setTcpNoDelay(true);
            in = socket.getInputStream();
            out = socket.getOutputStream();
        } catch (IOException e) {
            close();
            throw new ConnectionException("Could not connect to device: " + e.getMessage(), e);
        }
    }

    @Override
    public synchronized void close() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
        socket = null;
        in = null;
        out = null;
    }

    @Override
    public synchronized boolean isConnected() {
        return socket != null && socket.isConnected() && !socket.isClosed();
    }

    @Override
    public synchronized void write(byte[] data, int offset, int length) {
        if (!isConnected()) {
            throw new ConnectionException("The connection is not open");
        }
        try {
            int block = maxDataToWrite > 0 ? maxDataToWrite : length;
            for (int done = 0; done < length; done += block) {
                out.write(data, offset + done, Math.min(block, length - done));
            }
            out.flush();
        } catch (IOException e) {
            throw new ConnectionException("Error writing to connection: " + e.getMessage(), e);
        }
    }

    @Override
    public synchronized byte[] read(int maxLength, boolean isZxp) {
        if (!isConnected()) {
            throw new ConnectionException("The connection is not open");
        }
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        byte[] chunk = new byte[Math.max(1, Math.min(maxLength, 8192))];
        try {
            // The first bytes may take up to the read timeout; a ZXP reply then ends when no more
            // data comes within timeToWaitForMoreData.
            socket.setSoTimeout(Math.max(1, readTimeout));
            while (received.size() < maxLength) {
                int n = in.read(chunk, 0, Math.min(chunk.length, maxLength - received.size()));
                if (n < 0) {
                    break;
                }
                received.write(chunk, 0, n);
                if (isZxp) {
                    socket.setSoTimeout(Math.max(1, timeToWaitForMoreData));
                }
            }
        } catch (SocketTimeoutException e) {
            // Whatever arrived before the timeout is returned.
        } catch (IOException e) {
            throw new ConnectionException("Error reading from connection: " + e.getMessage(), e);
        }
        return received.toByteArray();
    }

    @Override
    public String getSimpleConnectionName() {
        return address;
    }

    @Override
    public ConnectionReestablisher getConnectionReestablisher(long thresholdMilliseconds) {
        return new TcpCardConnectionReestablisher(this, thresholdMilliseconds);
    }

    public String getPortNumber() {
        return String.valueOf(port);
    }

    @Override
    public String toString() {
        return "TCP:" + address + ":" + port;
    }
}
