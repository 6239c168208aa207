package com.zebra.sdk.common.card.printer.discovery;

import com.zebra.sdk.common.card.containers.DiscoveryConfiguration;
import com.zebra.sdk.common.card.printer.discovery.internal.DirectedBroadcast;
import com.zebra.sdk.common.card.printer.discovery.internal.FindPrinters;
import com.zebra.sdk.common.card.printer.discovery.internal.LocalBroadcast;
import com.zebra.sdk.common.card.printer.discovery.internal.PrinterNameSearch;
import com.zebra.sdk.common.card.printer.discovery.internal.SubnetSearch;
import com.zebra.sdk.printer.discovery.DiscoveryException;
import com.zebra.sdk.printer.discovery.DiscoveryHandler;

import java.util.List;

/**
 * NetworkCardDiscoverer is responsible for discovering card devices via TCP/IP connections.
 */

public class NetworkCardDiscoverer {

    /**
     * Set once when the class loads. After that it changes only through setDiscoveryConfiguration,
     * so later calls to NetworkDiscoveryConfiguration.setParameters are not seen here.
     */
    private static DiscoveryConfiguration discoConfig;

    static {
        discoConfig = NetworkDiscoveryConfiguration.getParameters();
    }

    private NetworkCardDiscoverer() {
    }

    /**
     * Sends a directed broadcast to the provided subnet.
     * <br>
     * All discovered printers are delivered through the DiscoveryHandler callback.
     *
     * @param handler A <code>DiscoveryHandler</code>. The handler for the printer discovery events.
     * @param target A <code>String</code>. A subnet address (like "192.168.1" or "192.168.1.*").
     * @throws DiscoveryException Is thrown by any discovery issues.
     **/
    public static void directedBroadcast(DiscoveryHandler handler, String target) throws DiscoveryException {
        // Every search object is built with the configuration current at call time, so a change
        // affects only later searches.
        new DirectedBroadcast(target, discoConfig).doBroadcast(handler);
    }

    /**
     * Finds all the card devices available on the local network.
     * <br>
     * All discovered printers are delivered through the DiscoveryHandler callback.
     *
     * @param handler A <code>DiscoveryHandler</code>. The handler for the printer discovery events.
     * @throws DiscoveryException Is thrown by any discovery issues.
     **/
    public static void findPrinters(DiscoveryHandler handler) throws DiscoveryException {
        new FindPrinters(discoConfig).doBroadcast(handler);
    }

    /**
     * Finds printers on the local subnet.
     * <br>
     * All discovered printers are delivered through the DiscoveryHandler callback.
     *
     * @param handler A <code>DiscoveryHandler</code>. The handler for the printer discovery events.
     * @throws DiscoveryException Is thrown by any discovery issues.
     **/
    public static void localBroadcast(DiscoveryHandler handler) throws DiscoveryException {
        new LocalBroadcast(discoConfig).doBroadcast(handler);
    }

    /**
     * Specifies the parameters to use for discovery.
     *<br>
     * <b>Example:</b>
     *<br>
     *<code>
     *<br>
     * DiscoveryConfiguration config = DiscoveryConfiguration(0, 1500, EnumSet.of(IPVersion.IPv4), EnumSet.allOf(PrinterType.class));
     *
     * <br>
     * NetworkCardDiscoverer.setDiscoveryConfiguration(config);
     *</code>
     *<br>
     * @param discoveryConfiguration An instance for the parameters to use for discovery.
     **/
    public static void setDiscoveryConfiguration(DiscoveryConfiguration discoveryConfiguration) {
        // Stored as given, including null. The range checks in NetworkDiscoveryConfiguration are
        // not applied on this path.
        NetworkCardDiscoverer.discoConfig = discoveryConfiguration;
    }

    /**
     * Attempts to locate printers in the network by searching the given subnet.
     *<br>
     * <b>Example:</b>
     *<br>
     *<code>
     * NetworkCardDiscoverer.subnetSearch(this, "192.168.1.*");
     *</code>
     *
     * @param handler A <code>DiscoveryHandler</code>. The handler for the printer discovery events.
     * @param subnet A <code>String</code>. A subnet address (like "192.168.1" or "192.168.1.*" ).
     * @throws DiscoveryException Is thrown by any discovery issues.
     **/
    public static void subnetSearch(DiscoveryHandler handler, String subnet) throws DiscoveryException {
        new SubnetSearch(subnet, discoConfig).doBroadcast(handler);
    }

    /**
     * Discovers the printers matching the entries provided in the <code>List<String></code>.
     * @param handler A <code>DiscoveryHandler</code> instance that will be notified of discovered matching printers.
     * @param macAddress The entries to match discovered printers against.
     * @throws DiscoveryException Is thrown by any discovery issues.
     */
    public static void findPrinters(DiscoveryHandler handler, List<String> macAddress) throws DiscoveryException {

        // The handler goes both to the search object, which filters by the listed entries, and to
        // doBroadcast.
        new PrinterNameSearch(handler, macAddress, discoConfig).doBroadcast(handler);

    }
}
