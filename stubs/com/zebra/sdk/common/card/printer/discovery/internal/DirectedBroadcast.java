package com.zebra.sdk.common.card.printer.discovery.internal;

import com.zebra.sdk.common.card.containers.DiscoveryConfiguration;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Discovery by SNMP requests to one directed broadcast address, e.g. "192.168.1.255".
 */
public class DirectedBroadcast extends SnmpDiscoveryA {
    private final String target;

    public DirectedBroadcast(String target, DiscoveryConfiguration discoveryConfig) {
        super(discoveryConfig);
        this.target = target;
    }

    @Override
    public boolean doDiscovery() {
        try {
            broadcastIpAddresses = InetAddress.getAllByName(target);
            return super.doDiscovery();
        } catch (UnknownHostException e) {
            discoveryHandler.discoveryError("Unknown host address: " + target);
        }
        return false;
    }
}
