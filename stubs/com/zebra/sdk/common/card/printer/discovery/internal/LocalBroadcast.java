package com.zebra.sdk.common.card.printer.discovery.internal;

import com.zebra.sdk.common.card.containers.DiscoveryConfiguration;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Discovery by SNMP requests to the local broadcast address.
 */
public class LocalBroadcast extends SnmpDiscoveryA {

    public LocalBroadcast(DiscoveryConfiguration discoveryConfig) {
        super(discoveryConfig);
    }

    @Override
    public boolean doDiscovery() {
        try {
            broadcastIpAddresses = InetAddress.getAllByName(LOCAL_BROADCAST_ADDRESS);
            return super.doDiscovery();
        } catch (UnknownHostException e) {
            discoveryHandler.discoveryError("Unknown host address");
        }
        return false;
    }
}
