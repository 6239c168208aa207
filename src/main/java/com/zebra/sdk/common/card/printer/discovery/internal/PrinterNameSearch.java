/*
 * Builds a discovery that sends its SNMP requests directly to a given list of host names or IP
 * addresses instead of a broadcast address. The constructor resolves each entry. An entry that
 * cannot be resolved is reported through the handler and skipped, so the remaining entries are
 * still searched.
 */
package com.zebra.sdk.common.card.printer.discovery.internal;

import com.zebra.sdk.common.card.containers.DiscoveryConfiguration;
import com.zebra.sdk.printer.discovery.DiscoveryException;
import com.zebra.sdk.printer.discovery.DiscoveryHandler;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class PrinterNameSearch extends SnmpDiscoveryA {
	public PrinterNameSearch(DiscoveryHandler discoveryHandler, List<String> ipAddresses, DiscoveryConfiguration discoveryConfig) throws DiscoveryException {
		super(discoveryConfig);
		
		// The handler is checked first because it is used for the resolve errors below. It is not
		// stored, so doBroadcast must still be called with a handler to run the search.
		if (discoveryHandler == null) {
			throw new DiscoveryException("A DiscoveryHandler must be supplied");
		}
		
		List<InetAddress> inetList = new ArrayList<InetAddress>();
		for(String ipAddress : ipAddresses) {
			try {
				InetAddress inetAddress = InetAddress.getByName(ipAddress);
				inetList.add(inetAddress);
			} catch(UnknownHostException e) {
				discoveryHandler.discoveryError("An invalid printer name/ip address was provided: " + ipAddress);
			}						
		}		
		// If no entry resolves, the array is empty and discovery sends no requests.
		broadcastIpAddresses = inetList.toArray(new InetAddress[0]);
	}
}
