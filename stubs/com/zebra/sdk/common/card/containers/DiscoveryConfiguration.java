package com.zebra.sdk.common.card.containers;

import com.zebra.sdk.common.card.enumerations.IPVersion;
import com.zebra.sdk.common.card.enumerations.PrinterType;

import java.util.EnumSet;

/**
 * Retries, timeout, IP versions and printer types of a network discovery; null keeps the default.
 */
public class DiscoveryConfiguration {
    public Integer retries;
    public Integer timeout;
    public EnumSet<IPVersion> internetProtocolVersions;
    public EnumSet<PrinterType> printerTypes;

    public DiscoveryConfiguration(int retries, int timeout, EnumSet<IPVersion> internetProtocolVersions, EnumSet<PrinterType> printerTypes) {
        this.retries = retries;
        this.timeout = timeout;
        this.internetProtocolVersions = internetProtocolVersions;
        this.printerTypes = printerTypes;
    }
}
