package com.zebra.sdk.common.card.containers;

import com.zebra.sdk.common.card.enumerations.WirelessSecurityType;

/**
 * Wireless network the printer should join.
 */
public class WirelessNetworkInfo {
    public Object ssid;
    public WirelessSecurityType securityType;
    public Object wirelessKey;
}
