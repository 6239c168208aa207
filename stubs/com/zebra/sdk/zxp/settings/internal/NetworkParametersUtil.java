package com.zebra.sdk.zxp.settings.internal;

import com.zebra.sdk.common.card.containers.NetworkInfo;
import com.zebra.sdk.settings.Setting;

import java.util.Map;

/**
 * Wired network options of a ZXP printer from its "ethernet.*" settings.
 */
public class NetworkParametersUtil
{
    /**
     * Fills networkInfo in place from the ZXP settings ("ethernet.*" keys, with the values the
     * network reply parser writes). Keys absent from the map leave the existing field unchanged.
     */
    static public void populateNetworkInfo(NetworkInfo networkInfo, Map<String, Setting> settings)
    {
        if (settings.containsKey("ethernet.dhcp"))
        {
            networkInfo.dhcpEnabled = "enabled".equals(settings.get("ethernet.dhcp").getValue());
        }

        if (settings.containsKey("ethernet.ip_address"))
        {
            networkInfo.address = settings.get("ethernet.ip_address").getValue();
        }

        if (settings.containsKey("ethernet.subnet_mask"))
        {
            networkInfo.subnetMask = settings.get("ethernet.subnet_mask").getValue();
        }

        if (settings.containsKey("ethernet.gateway"))
        {
            networkInfo.gateway = settings.get("ethernet.gateway").getValue();
        }
    }
}
