/*
 * Turns one SNMP discovery reply into a list of discovered card printers.
 * getDiscoveredNetworkPrinters splits a "host/port" address and then builds a key/value map that
 * depends on the printer type. ZMOTIF replies are parsed as XML by createMapFromXmlData. ZXP
 * replies are joined with an extended status string that getZxpDeviceStatusInfo polls from the
 * printer, and the pair is handed to ZxpUtils. The map then gains ADDRESS and PORT_NUMBER entries
 * and is wrapped in a single DiscoveredCardPrinterNetwork; when no map was built, the list is
 * empty. Any failure leaves the public method through sneakyThrow.
 */
package com.zebra.sdk.common.card.printer.discovery.internal;

import com.zebra.sdk.common.card.comm.internal.SnmpUtil;
import com.zebra.sdk.common.card.enumerations.PrinterType;
import com.zebra.sdk.common.card.printer.discovery.DiscoveredCardPrinterNetwork;
import com.zebra.sdk.common.card.utilities.internal.ZxpUtils;
import com.zebra.sdk.printer.discovery.DiscoveryPacketDecodeException;
import com.zebra.sdk.util.internal.Sleeper;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class DiscoveredCardPrinterNetworkFactory {

	private static final String ZXP_EXTENDED_STATUS_OID         = "1.3.6.1.4.1.10642.8.1.1.44.1";
	/**
	 * A reply shorter than this is treated as incomplete and is polled again.
	 */
	private static final int ZXP_EXTENDED_STATUS_OID_MIN_LENGTH = 371;
	private static final int ZXP_SNMP_DELAY                     = 250;
	private static final int ZXP_SNMP_MAX_ATTEMPTS              = 3;

	@SuppressWarnings("unchecked")
	private static HashMap<String, String> createMapFromXmlData(String discoveryData) throws DocumentException {
		// A LinkedHashMap keeps the keys in document order. The children of every Printer element
		// go into this one map, so when there are two Printer elements a repeated tag name keeps
		// the later value.
		HashMap<String, String> entries = new LinkedHashMap<String, String>();
		Document doc;
		SAXReader reader = new SAXReader();
		try {
			// Turning off external entities and external DTD loading keeps the parse from reading
			// anything beyond the given string. A parser that rejects one of these features
			// surfaces as a DocumentException.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			throw new DocumentException(e.getMessage(), e);
		}
		doc = reader.read(new StringReader(discoveryData));
		
		List<Node> data = doc.selectNodes("//Printers/Printer");
		if (!data.isEmpty()) {
			for (Element element : (List<Element>) (List) data) {
				Iterator<Element> elementsIterator;
				elementsIterator = element.elementIterator();

				while (elementsIterator.hasNext()) {
					Element sub = elementsIterator.next();
					String key = sub.getName();
					String value = sub.getTextTrim();
					// Keys are upper-cased with Locale.US, so <Model> becomes MODEL whatever the
					// default locale is; values are the trimmed element text.
					entries.put(key.toUpperCase(Locale.US), value);
				}
			}
		}
		
		return entries;
	}
	
	static public List<DiscoveredCardPrinterNetwork> getDiscoveredNetworkPrinters(PrinterType type, String ipAddress, String discoveryData) {
		try {
			ArrayList<DiscoveredCardPrinterNetwork> returnList  = new ArrayList<DiscoveredCardPrinterNetwork>();
			HashMap<String, String>                 entries     = null;
			
			// This checked exception is caught below and rethrown unchanged by sneakyThrow.
			if (type == null || discoveryData == null || discoveryData.isEmpty())
				throw new DiscoveryPacketDecodeException("Unable to parse the supplied discovery packet due to an invalid discovery packet length");

			String port = "9100";
			int idx = ipAddress.indexOf("/");
			if (idx != -1) {
				port      = ipAddress.substring(idx + 1);
				ipAddress = ipAddress.substring(0, idx);
			}
			
			if(type == PrinterType.ZMOTIF){
				// ZMOTIF data of 16 characters or fewer builds no map, so the method returns an
				// empty list instead of failing.
				if (discoveryData.length() > 16) {
					entries = createMapFromXmlData(discoveryData);
				}
			} else if (type == PrinterType.ZXP) {
				final String[] discoveryData2 = new String[2];
				// Colons are stripped here, just as getZxpDeviceStatusInfo strips them from the
				// status reply.
				discoveryData2[0] = new String(discoveryData.replace(":", ""));

				// Poll the zxp to get the extended device status info to eventually parse.
				discoveryData2[1] = new String(getZxpDeviceStatusInfo(ipAddress));

				entries = ZxpUtils.createZxpMapFromBinaryData(discoveryData2);
			}
			
			if (entries != null) {
				entries.put("ADDRESS", ipAddress);
				entries.put("PORT_NUMBER", port.equals("161") ? "9100" : port);
				DiscoveredCardPrinterNetwork discoveredCardPrinterNetwork = new DiscoveredCardPrinterNetwork(entries);
				returnList.add(discoveredCardPrinterNetwork);
			}
			return returnList;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}
	
	/**
	 * Polls every 250 ms with a fresh SnmpUtil until the reply has at least 371 characters, at
	 * most 3 times; a printer that never gives a full reply is a decode error. It then strips "0x"
	 * and colons, so "0x1a:2b" becomes "1a2b".
	 */
	private static String getZxpDeviceStatusInfo(String ipAddress) throws DiscoveryPacketDecodeException {
		final int timeOut = 1500;
		String deviceStatusInfo = new String("");
		int attempts = 0;
		do {
			Sleeper.sleep(ZXP_SNMP_DELAY);
			SnmpUtil snmpUtil = new SnmpUtil("public", 2, timeOut);
			deviceStatusInfo = snmpUtil.get(ipAddress, ZXP_EXTENDED_STATUS_OID);
		} while (deviceStatusInfo.length() < ZXP_EXTENDED_STATUS_OID_MIN_LENGTH && ++attempts < ZXP_SNMP_MAX_ATTEMPTS);
		if (deviceStatusInfo.length() < ZXP_EXTENDED_STATUS_OID_MIN_LENGTH)
			throw new DiscoveryPacketDecodeException("Unable to parse the extended status of the ZXP printer at " + ipAddress + " due to an invalid reply length");

		deviceStatusInfo = deviceStatusInfo.replace("0x", "").replace(":", "");
		return deviceStatusInfo;
	}

	// Rethrows any throwable, including checked exceptions, without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast is erased at runtime, so the original throwable propagates as it is.
		// The RuntimeException return type only lets callers write "throw".
		throw (T) thrown;
	}
}
