package com.zebra.sdk.common.card.printer.discovery;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.TcpConnection;
import com.zebra.sdk.printer.discovery.DiscoveredPrinter;

import java.util.HashMap;

/**
 * A card printer found on the network. The discovery data holds ADDRESS and PORT_NUMBER plus the
 * fields the printer reported (upper-case keys).
 */
public class DiscoveredCardPrinterNetwork extends DiscoveredPrinter {

    public DiscoveredCardPrinterNetwork(HashMap<String, String> discoveryData) {
        super(discoveryData.get("ADDRESS"));
        discoSettings.putAll(discoveryData);
    }

    @Override
    public Connection getConnection() {
        String port = discoSettings.get("PORT_NUMBER");
        return new TcpConnection(address, port == null ? 9100 : Integer.parseInt(port));
    }
}
