/*
 * Runs discovery in two passes: first to the IPv4 multicast group, then, only if that pass
 * returned true, to the local broadcast address. The method returns the second pass's result. Both
 * passes share the base class's discoveredPrinters map, so a printer already reported by the first
 * pass is not reported again.
 */
package com.zebra.sdk.common.card.printer.discovery.internal;

import com.zebra.sdk.common.card.containers.DiscoveryConfiguration;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class FindPrinters extends SnmpDiscoveryA {
	
	public FindPrinters(DiscoveryConfiguration discoveryConfig) {
		super(discoveryConfig);
	}
	
	@Override
	public boolean doDiscovery() {
		try {

			// Broadcast on multicast group address
			broadcastIpAddresses = InetAddress.getAllByName(IPV4_MULTICAST_GROUP_ADDRESS);
			boolean isdoneMulticastDiscovery = super.doDiscovery();
			// Broadcast on the local broadcast address
			if (isdoneMulticastDiscovery) {
				broadcastIpAddresses = InetAddress.getAllByName(LOCAL_BROADCAST_ADDRESS);
				return super.doDiscovery();
			}
		} catch(UnknownHostException e) {
			// A failed address lookup is reported to the handler, and the method returns false.
			discoveryHandler.discoveryError("Unknown host address");
		}
		return false;
	}
}
