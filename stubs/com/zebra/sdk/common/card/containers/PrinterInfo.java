package com.zebra.sdk.common.card.containers;

/**
 * Identity and firmware versions of a printer.
 */
public class PrinterInfo {
    public String vendor;
    public String model;
    public String serialNumber;
    public String macAddress;
    public String printheadSerialNumber;
    public String oemCode;
    public String firmwareVersion;
    public String mediaVersion;
    public String heaterVersion;
    public String zmotifVersion;
    public String feederVersion;
    public String flipperVersion;
    public String optionsVersion;
    public String sensorVersion;
}
