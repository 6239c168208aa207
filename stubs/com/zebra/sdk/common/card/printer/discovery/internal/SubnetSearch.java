package com.zebra.sdk.common.card.printer.discovery.internal;

import com.zebra.sdk.common.card.containers.DiscoveryConfiguration;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Discovery by SNMP requests to every host .1 to .254 of an IPv4 /24 subnet. The subnet is given
 * as "a.b.c", "a.b.c.*" or any address inside it.
 */
public class SubnetSearch extends SnmpDiscoveryA {
    private final String subnet;

    public SubnetSearch(String subnet, DiscoveryConfiguration discoveryConfig) {
        super(discoveryConfig);
        this.subnet = subnet;
    }

    @Override
    public boolean doDiscovery() {
        String[] parts = subnet.trim().split("\\.");
        if (parts.length < 3) {
            discoveryHandler.discoveryError("Invalid subnet: " + subnet);
            return false;
        }
        String prefix = parts[0] + "." + parts[1] + "." + parts[2] + ".";
        try {
            broadcastIpAddresses = new InetAddress[254];
            for (int host = 1; host <= 254; host++) {
                broadcastIpAddresses[host - 1] = InetAddress.getByName(prefix + host);
            }
            return super.doDiscovery();
        } catch (UnknownHostException e) {
            discoveryHandler.discoveryError("Invalid subnet: " + subnet);
        }
        return false;
    }
}
