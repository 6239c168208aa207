package com.zebra.sdk.common.card.containers;

/**
 * A wireless access point seen by the printer.
 */
public class WirelessAccessPointInfo {
    public String ssid;
    public String bssid;
    public int channel;
    public int signalStrength;
    public String security;
    public String encryption;
    public byte privacy;
    public boolean infrastructure;
    public byte maxDataRate;
    public boolean selected;
}
