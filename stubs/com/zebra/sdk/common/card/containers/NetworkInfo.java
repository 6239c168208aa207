package com.zebra.sdk.common.card.containers;

/**
 * Wired network settings of a printer.
 */
public class NetworkInfo {
    public String address;
    public String subnetMask;
    public String gateway;
    public String macAddress;
    public String dnsName;
    public Boolean dhcpEnabled;
    public Boolean snmpEnabled;
}
