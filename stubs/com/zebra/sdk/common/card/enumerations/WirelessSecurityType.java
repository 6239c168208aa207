package com.zebra.sdk.common.card.enumerations;

/**
 * Wireless security types.
 */
public enum WirelessSecurityType {
    WPA,
    WPA2;
}
