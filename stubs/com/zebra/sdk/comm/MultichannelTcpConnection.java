package com.zebra.sdk.comm;

/**
 * TCP printer reached on a printing port and a status port.
 */
public class MultichannelTcpConnection extends MultichannelConnection {

    public MultichannelTcpConnection(String address, int printingPort, int statusPort) {
        raw = new TcpConnection(address, printingPort);
        settings = new TcpConnection(address, statusPort);
    }

    public Connection getPrintingChannel() {
        return raw;
    }

    @Override
    public String toString() {
        return "TCP_MULTI:" + raw.getSimpleConnectionName();
    }
}
