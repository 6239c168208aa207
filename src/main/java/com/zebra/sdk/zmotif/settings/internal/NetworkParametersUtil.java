/*
 * Translates ethernet settings between a NetworkInfo object and a map of setting names to text
 * values. buildNetworkParametersMap produces the pairs to send, and populateNetworkInfo copies
 * received pairs back into a caller's NetworkInfo. Both use "enabled"/"disabled" for switches.
 */
package com.zebra.sdk.zmotif.settings.internal;

import com.zebra.sdk.common.card.containers.NetworkInfo;

import java.util.LinkedHashMap;
import java.util.Map;

public class NetworkParametersUtil
{
    /**
     * Only fields that are set go into the map: Booleans when non-null, and strings when non-null
     * and non-empty. For example, dhcpEnabled false with address "" yields just
     * ethernet.dhcp=disabled. The MAC address is never included.
     */
    static public Map<String, String> buildNetworkParametersMap(NetworkInfo networkInfo)
    {
        Map<String, String> map = new LinkedHashMap<>();

        if (networkInfo.snmpEnabled != null)
        {
            map.put("ethernet.snmp", (networkInfo.snmpEnabled ? "enabled" : "disabled"));
        }
        if (networkInfo.dhcpEnabled != null)
        {
            map.put("ethernet.dhcp", (networkInfo.dhcpEnabled ? "enabled" : "disabled"));
        }
        if (networkInfo.address != null && !networkInfo.address.isEmpty())
        {
            map.put("ethernet.ip_address", networkInfo.address);
        }
        if (networkInfo.subnetMask != null && !networkInfo.subnetMask.isEmpty())
        {
            map.put("ethernet.subnet_mask", networkInfo.subnetMask);
        }
        if (networkInfo.gateway != null && !networkInfo.gateway.isEmpty())
        {
            map.put("ethernet.gateway", networkInfo.gateway);
        }
        if (networkInfo.dnsName != null && !networkInfo.dnsName.isEmpty())
        {
            map.put("ethernet.dns_name", networkInfo.dnsName);
        }

        return map;
    }

    /**
     * Updates networkInfo in place, and only for names present in settings, so fields whose names
     * are absent keep their earlier values. Switches read true only for the exact text "enabled".
     * The MAC address comes from physical_address, which sits outside the ethernet group.
     */
    static public void populateNetworkInfo(NetworkInfo networkInfo, Map<String, String> settings)
    {
        if (settings.containsKey("ethernet.snmp"))
        {
            networkInfo.snmpEnabled = settings.get("ethernet.snmp").equals("enabled");
        }

        if (settings.containsKey("ethernet.dhcp"))
        {
            networkInfo.dhcpEnabled = settings.get("ethernet.dhcp").equals("enabled");
        }

        if (settings.containsKey("ethernet.ip_address"))
        {
            networkInfo.address = settings.get("ethernet.ip_address");
        }

        if (settings.containsKey("ethernet.subnet_mask"))
        {
            networkInfo.subnetMask = settings.get("ethernet.subnet_mask");
        }

        if (settings.containsKey("ethernet.gateway"))
        {
            networkInfo.gateway = settings.get("ethernet.gateway");
        }

        if (settings.containsKey("physical_address"))
        {
            networkInfo.macAddress = settings.get("physical_address");
        }

        if (settings.containsKey("ethernet.dns_name"))
        {
            networkInfo.dnsName = settings.get("ethernet.dns_name");
        }
    }
}
