package com.zebra.sdk.common.card.utilities.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.common.card.comm.internal.SnmpUtil;
import com.zebra.sdk.common.card.enumerations.PrinterType;
import com.zebra.sdk.common.card.printer.discovery.DiscoveredCardPrinterNetwork;
import com.zebra.sdk.common.card.printer.discovery.internal.DiscoveredCardPrinterNetworkFactory;
import com.zebra.sdk.util.internal.Sleeper;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

/**
 * Network helpers of card printer discovery and firmware update.
 */
public class NetworkUtils {
    private static final String ZMOTIF_DISCOVERY_OID = "1.3.6.1.4.1.10642.8.12.0";
    private static final String ZXP_DISCOVERY_OID = "1.3.6.1.4.1.10642.8.1.1.45.1";
    private static final int SNMP_TIMEOUT_MS = 1500;
    private static final int OFFLINE_POLL_MS = 1000;

    private NetworkUtils() {
    }

    /** Addresses of this host's up, non-loopback interfaces (IPv6 ones only when asked for). */
    public static List<String> getNetworkAdapters(boolean includeIPv6) throws SocketException {
        List<String> addresses = new ArrayList<String>();
        for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                continue;
            }
            for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                if (includeIPv6 || !(address instanceof Inet6Address)) {
                    addresses.add(address.getHostAddress());
                }
            }
        }
        return addresses;
    }

    /** The discovery data a ZMotif printer at address reports over SNMP; empty without an answer. */
    public static Map<String, String> getZmotifDiscoveryData(String address) {
        return discoveryData(PrinterType.ZMOTIF, address, ZMOTIF_DISCOVERY_OID);
    }

    /** The discovery data a ZXP printer at address reports over SNMP; empty without an answer. */
    public static Map<String, String> getZxpDiscoveryData(String address) {
        return discoveryData(PrinterType.ZXP, address, ZXP_DISCOVERY_OID);
    }

    /**
     * Returns once the printer stops accepting connections (it restarts after a firmware
     * update), or throws when the deadline (System.currentTimeMillis) passes first.
     */
    public static void waitForPrinterToGoOffline(Connection connection, long deadline) throws TimeoutException {
        while (System.currentTimeMillis() < deadline) {
            try {
                connection.close();
                connection.open();
            } catch (ConnectionException offline) {
                return;
            }
            Sleeper.sleep(OFFLINE_POLL_MS);
        }
        throw new TimeoutException("Timed out waiting for '" + connection + "' to go offline");
    }

    private static Map<String, String> discoveryData(PrinterType type, String address, String oid) {
        String data = new SnmpUtil("public", 1, SNMP_TIMEOUT_MS).get(address, oid);
        if (data.isEmpty()) {
            return new HashMap<String, String>();
        }
        List<DiscoveredCardPrinterNetwork> printers = DiscoveredCardPrinterNetworkFactory.getDiscoveredNetworkPrinters(type, address, data);
        return printers.isEmpty() ? new HashMap<String, String>() : printers.get(0).getDiscoveryDataMap();
    }
}
