package com.zebra.sdk.zmotif.settings.internal;

import com.zebra.sdk.common.card.containers.WirelessNetworkInfo;
import com.zebra.sdk.common.card.enumerations.WirelessSecurityType;
import com.zebra.sdk.zmotif.comm.internal.CommandHelperUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Wireless network options of a ZMotif printer to and from its "wireless.*" settings.
 */
public class WirelessParametersUtil
{
    /**
     * Builds the wireless settings from WirelessNetworkInfo. Null fields are left out; the key is
     * written as CommandHelperUtil.calculateWirelessKey gives it.
     */
    static public Map<String, String> buildWirelessParametersMap(WirelessNetworkInfo networkInfo)
    {
        Map<String, String> map = new LinkedHashMap<>();

        if (networkInfo.ssid != null)
        {
            map.put("wireless.ssid", networkInfo.ssid.toString());
        }
        if (networkInfo.securityType != null)
        {
            map.put("wireless.security", networkInfo.securityType.name());
        }
        if (networkInfo.wirelessKey != null)
        {
            map.put("wireless.key", CommandHelperUtil.calculateWirelessKey(networkInfo));
        }

        return map;
    }

    /**
     * Fills networkInfo in place from settings. Keys absent from the map leave the existing field
     * unchanged; a security name that is not a WirelessSecurityType leaves it null.
     */
    static public void populateWirelessNetworkInfo(WirelessNetworkInfo networkInfo, Map<String, String> settings)
    {
        if (settings.containsKey("wireless.ssid"))
        {
            networkInfo.ssid = settings.get("wireless.ssid");
        }

        if (settings.containsKey("wireless.security"))
        {
            for (WirelessSecurityType type : WirelessSecurityType.values())
            {
                if (type.name().equalsIgnoreCase(settings.get("wireless.security")))
                {
                    networkInfo.securityType = type;
                }
            }
        }

        if (settings.containsKey("wireless.key"))
        {
            networkInfo.wirelessKey = settings.get("wireless.key");
        }
    }
}
