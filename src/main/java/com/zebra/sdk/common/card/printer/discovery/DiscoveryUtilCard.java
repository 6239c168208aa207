/*
 * Builds a discovery data map for a connection. For TCP it queries by the connection's simple
 * name, first as a ZMotif device and then as a ZXP device. For USB it uses the connection's own
 * attributes, which are kept only when they identify a card printer.
 */
package com.zebra.sdk.common.card.printer.discovery;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.TcpConnection;
import com.zebra.sdk.comm.UsbConnection;
import com.zebra.sdk.comm.internal.UsbUtils;
import com.zebra.sdk.common.card.utilities.internal.NetworkUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class DiscoveryUtilCard {

    /**
     * Throws IllegalArgumentException for a null connection or for any type other than TCP or USB.
     * An empty map means no card printer was identified.
     */
    public static Map<String, String> getDiscoveryDataMap(Connection connection) {
        Map<String, String> discoveryInfo = new LinkedHashMap<String, String>();

        if (connection instanceof TcpConnection) {
            // The ZXP query runs only when the ZMotif query returns an empty map.
            discoveryInfo = NetworkUtils.getZmotifDiscoveryData(connection.getSimpleConnectionName());
            if (discoveryInfo.isEmpty()) {
                discoveryInfo = NetworkUtils.getZxpDiscoveryData(connection.getSimpleConnectionName());
            }
        } else if (connection instanceof UsbConnection) {
            discoveryInfo = ((UsbConnection) connection).getConnectionAttributes();
            // A USB device that is not a card printer yields an empty map rather than its
            // attributes.
            if (!UsbUtils.isCardPrinter(discoveryInfo)) {
                discoveryInfo.clear();
            }
        } else {
            throw new IllegalArgumentException("Invalid connection.");
        }
        return discoveryInfo;
    }
}
