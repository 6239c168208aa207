/*
 * Sends SNMP v1 GET requests for printer-type OIDs from every local network adapter to a set of
 * target addresses, and turns the replies into DiscoveredCardPrinterNetwork objects that are
 * reported to a DiscoveryHandler. Subclasses fill broadcastIpAddresses. doBroadcast stores the
 * handler and runs doDiscovery on a new thread, which calls discoveryFinished if doDiscovery
 * returned true. For each attempt, doDiscovery opens a transport, sends the requests with a fresh
 * SnmpResponseListener, and blocks until that listener sees a timeout. The listener records raw
 * replies per peer in devices and reports each printer address once through the shared
 * discoveredPrinters map.
 */
package com.zebra.sdk.common.card.printer.discovery.internal;

import com.zebra.sdk.common.card.containers.DiscoveryConfiguration;
import com.zebra.sdk.common.card.enumerations.IPVersion;
import com.zebra.sdk.common.card.enumerations.PrinterType;
import com.zebra.sdk.common.card.printer.discovery.DiscoveredCardPrinterNetwork;
import com.zebra.sdk.common.card.utilities.internal.NetworkUtils;
import com.zebra.sdk.printer.discovery.DiscoveryException;
import com.zebra.sdk.printer.discovery.DiscoveryHandler;
import com.zebra.sdk.util.internal.Sleeper;

import java.io.IOException;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.event.ResponseListener;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.SMIConstants;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public abstract class SnmpDiscoveryA {
	protected DiscoveryHandler discoveryHandler;
	/**
	 * Every request goes to this port on each target address.
	 */
	protected int DEFAULT_DISCOVERY_PORT = 161;
	protected int ZMOTIF_DISCOVERY_PORT = 9100;
	
	private static final int SNMP_DISCOVERY_DELAY = 100;

	protected String IPV4_MULTICAST_GROUP_ADDRESS = "224.0.0.1";
	protected String IPV6_MULTICAST_GROUP_ADDRESS = "ff02::1";
	protected String LOCAL_BROADCAST_ADDRESS = "255.255.255.255";
	protected static String ZMOTIF_DISCOVERY_OID = "1.3.6.1.4.1.10642.8.12.0" ;

	protected static String ZXP_DISCOVERY_DEVICE_OID = "1.3.6.1.4.1.10642.8.1.1.45.1";

	/**
	 * Must be set by a subclass before doDiscovery runs. Each address receives one request per
	 * configured printer type in every attempt.
	 */
	protected InetAddress[]           broadcastIpAddresses          = null;
	private   DiscoveryConfiguration  discoveryConfig               = null;
	private   SnmpResponseListener    listener                      = null;
	/**
	 * Raw reply text keyed by peer address. It is cleared at the start of each doDiscovery, so a
	 * peer is processed only once per run.
	 */
	private final Map<String, String> devices                       = new HashMap<String, String>();
	private static final int          SNMP_LISTENER_INTERVAL_MS     = 100;
	/**
	 * Maps each reported printer address to its MODEL value. It is never cleared, so repeated
	 * passes on the same object do not report a printer twice.
	 */
	private final Map<String, String> discoveredPrinters;

	/**
	 * Because this flag is static, setting it stops every running discovery. It is checked before
	 * each attempt, and an attempt already under way still completes.
	 */
	public static volatile boolean cancelDiscovery = false;

	/**
	 * Returns the live map, not a copy.
	 */
	public static Map getDevices(SnmpDiscoveryA prnt) {
		return prnt.devices;
	}
	
	public SnmpDiscoveryA(DiscoveryConfiguration discoveryConfig) {
		this.discoveryConfig    = discoveryConfig;
		this.discoveredPrinters = new HashMap<String, String>();
	}
	
	/**
	 * Waits in 100 ms slices rather than one long wait, so a notify that came before this thread
	 * began waiting is not missed. An interrupt ends the wait early, and the attempt goes on to
	 * close the session.
	 */
	private void getDiscoveryResponse(Snmp snmp) {
		try {
			synchronized (listener) {
				while (!listener.isFinished()) {
					listener.wait(SNMP_LISTENER_INTERVAL_MS);
				}
			}
		}
		catch (InterruptedException e) {
		}
	}
	
	private void sendDiscoveryRequest(Snmp snmp, UdpAddress targetAddress, PrinterType printerType) throws IOException {
		CommunityTarget target = new CommunityTarget();
		target.setCommunity(new OctetString("public"));
		target.setAddress(targetAddress);
		target.setVersion(SnmpConstants.version1);
		// The configured timeout and retry count govern how long snmp4j waits before it hands the
		// listener a null response.
		target.setTimeout(this.discoveryConfig.timeout);
		target.setRetries(this.discoveryConfig.retries);

		PDU pdu = new PDU();
		VariableBinding vb;
		// A printer type other than ZXP or ZMOTIF sends a GET that has no variable bindings.
		if(printerType == PrinterType.ZXP){
			vb = new VariableBinding(new OID(ZXP_DISCOVERY_DEVICE_OID));
			pdu.add(vb);
		} else if(printerType == PrinterType.ZMOTIF){
			vb = new VariableBinding(new OID(ZMOTIF_DISCOVERY_OID));
			pdu.add(vb);
		}
		pdu.setType(PDU.GET);
		snmp.send(pdu, target, null, this.listener);
	}	

	private void startDiscoveryInBackground() {
		Thread background = new Thread(new Runnable() {
			@Override
			public void run() {
				if(doDiscovery())
					discoveryHandler.discoveryFinished();
			}
		});
		background.start();
	}
	
	/**
	 * Returns at once; results and errors arrive on the handler from the background thread.
	 */
	public void doBroadcast(DiscoveryHandler discoveryHandler) throws DiscoveryException {
		if (discoveryHandler == null) {
			throw new DiscoveryException("A DiscoveryHandler must be supplied");
		}
		this.discoveryHandler = discoveryHandler;
		startDiscoveryInBackground();
	}
	
	public boolean doDiscovery() {
		
		Thread.currentThread().setName("SnmpDiscoveryA.doDiscovery");		
		Snmp snmp = null;
		DefaultUdpTransportMapping transport = null;
		try {
			List<String> interfaces = NetworkUtils.getNetworkAdapters(discoveryConfig.internetProtocolVersions.contains(IPVersion.IPv6));
			if (interfaces != null) {
				// The retry count sets how many times each adapter is probed, with a minimum of 1,
				// so retries of 0 still give one attempt.
				int retry = discoveryConfig.retries > 0 ? discoveryConfig.retries: 1;
				devices.clear();
				for (String address : interfaces) {

					for (int count = 0; count < retry; ++count) {
						
						if(!cancelDiscovery) {

							// Each attempt binds local UDP port 1024 on the adapter's address, so
							// the transport must be closed before the next attempt binds that port
							// again.
							transport = new DefaultUdpTransportMapping(new UdpAddress(InetAddress.getByName(address), 1024), true);
							snmp = new Snmp(transport);
							snmp.listen();
							
							// A new listener for each attempt gives a fresh finished flag, while
							// the shared discoveredPrinters map carries over from one attempt to
							// the next.
							listener = new SnmpResponseListener(discoveryHandler, discoveredPrinters);
							
							for (PrinterType printerType: discoveryConfig.printerTypes){
								
								for (int i = 0; i < broadcastIpAddresses.length; i++) {					
									UdpAddress targetAddress = new UdpAddress(String.format("%s/%d", broadcastIpAddresses[i].getHostAddress(), this.DEFAULT_DISCOVERY_PORT));
									sendDiscoveryRequest(snmp, targetAddress, printerType);
								}
									
							}
							Sleeper.sleep(SNMP_DISCOVERY_DELAY);
							
							// Blocks until the first request of this attempt times out; the
							// listener handles any replies that arrive before then.
							getDiscoveryResponse(snmp);
							snmp.close();
							snmp = null;
							
							transport.close();
							transport = null;
							
							// A 20 ms pause (100 / 5) before the next attempt.
							Sleeper.sleep(SNMP_DISCOVERY_DELAY / 5);
						} else {
							// Cancelling skips only the remaining attempts for this adapter. Each
							// later adapter then breaks at once, and the method still returns
							// true.
							break;
						}
					}
				}
			} else {
				discoveryHandler.discoveryError("No network adapters available");
				return false;
			}
		} catch (Exception e) {
			// Any failure ends the whole run and is reported, and the method returns false, so
			// discoveryFinished is not called.
			discoveryHandler.discoveryError(e.getLocalizedMessage());
			return false;
		} finally {
			// Closes the session that was left open when an attempt failed partway.
			try {
				if (snmp != null) {
					snmp.close();
					if (transport != null) {
						transport.close();
					}
				}
			} catch (IOException e) {
				discoveryHandler.discoveryError(e.getLocalizedMessage());
			}
		}
		return true;
	}
	
	public class SnmpResponseListener implements ResponseListener {
		private boolean finished = false;
		private final DiscoveryHandler discoveryHandler;
		private final Map<String,String> discoveredPrinters;

		public SnmpResponseListener(DiscoveryHandler discoveryHandler, Map<String, String> discoveredPrinters) {
			this.discoveryHandler = discoveryHandler;
			this.discoveredPrinters = discoveredPrinters;
		}
		
		public boolean isFinished() {
			return finished;
		}
		
		@Override
		public void onResponse(ResponseEvent event) {
			try {
				synchronized (this) {
					PDU response = event.getResponse();
					// snmp4j delivers a null response on timeout. The request is then cancelled,
					// and the waiting getDiscoveryResponse is woken.
					if (response == null) {
						finished = true;
						((Snmp)event.getSource()).cancel(event.getRequest(), this);
						this.notify();
					} else if (response.getErrorStatus() == PDU.noError) {
						processResponseData(event, response);
					}
				}				
			} catch (Exception e) {
				// Errors from processing a reply, including a decode failure thrown through
				// sneakyThrow, are reported to the handler instead of propagating into snmp4j.
				discoveryHandler.discoveryError(e.getLocalizedMessage());
			}
		}

		private void processResponseData(ResponseEvent event, PDU response) {

			synchronized (this) {
				String ip = event.getPeerAddress().toString();
				String type = response.get(0).getOid().toString();
				Variable dataMapVar = response.get(0).getVariable();
				String dataMapStr   = dataMapVar.toString();
				StringBuilder discoverDataBuffer = new StringBuilder(1000);
	
				// we could get various other stuff in there that we dont want to process
				if(dataMapStr.isEmpty() || dataMapVar.getSyntax() != SMIConstants.SYNTAX_OCTET_STRING)
					return;
	
				discoverDataBuffer.append(dataMapStr);
				// which printers OID did we receive it from?
				PrinterType printerType = null;
				// The reply's OID picks the printer type. An OID that matches neither leaves the
				// type null; the factory call then throws, and onResponse reports the error.
				if(type.contains(ZMOTIF_DISCOVERY_OID))
					printerType = PrinterType.ZMOTIF;
				else if (type.contains(ZXP_DISCOVERY_DEVICE_OID))
					printerType = PrinterType.ZXP;
	
				// The raw data is recorded before decoding, so a peer whose decode fails is not
				// decoded again in this run.
				if(!devices.containsKey(ip))
					devices.put(ip, discoverDataBuffer.toString());
				else
					return;
					
				List<DiscoveredCardPrinterNetwork> discoveredPrinters = DiscoveredCardPrinterNetworkFactory
						.getDiscoveredNetworkPrinters(printerType, ip, discoverDataBuffer.toString());
	
				for (DiscoveredCardPrinterNetwork printer : discoveredPrinters) {
					String address = printer.address;
	
					// Printers are keyed by address, so a printer that answers on two adapters or
					// in two attempts is reported once.
					if (!this.discoveredPrinters.containsKey(address)) {
						discoveryHandler.foundPrinter(printer);
						this.discoveredPrinters.put(address, printer.getDiscoveryDataMap().get("MODEL"));
					}
				}
			}
		}
	}
}
