package com.zebra.sdk.common.card.printer.discovery;

import com.zebra.sdk.common.card.containers.DiscoveryConfiguration;
import com.zebra.sdk.common.card.enumerations.IPVersion;
import com.zebra.sdk.common.card.enumerations.PrinterType;

import java.util.EnumSet;

/**
 * The NetworkDiscoveryConfiguration class defines the network parameters for discovering printers via a network broadcast.
 */
public class NetworkDiscoveryConfiguration {

    /**
     * The maximum number of retries that can be set.
     */
    static final public int MAX_RETRIES = 20;

    /**
     * The maximum number of milliseconds to wait for responses to broadcast requests.
     */
    static final public int MAX_TIMEOUT = 10000;

    /**
     * The minimum number of retries that must be set.
     */
    static final public int MIN_RETRIES = 0;

    /**
     * The minimum number of milliseconds to wait for responses to broadcast requests.
     */
    static final public int MIN_TIMEOUT = 1000;

    /**
     * Defaults are 2 retries, 1500 ms, IPv4 only and every printer type.
     */
    private static final int defaultRetries = 2;
    private static final int defaultTimeout = 1500;
    private static final EnumSet<IPVersion> defaultProtocolVersions = EnumSet.of(IPVersion.IPv4);
    private static final EnumSet<PrinterType> defaultPrinterTypes = EnumSet.allOf(PrinterType.class);

    private static int userRetries = defaultRetries;
    private static int userTimeout = defaultTimeout;
    private static EnumSet<IPVersion> userProtocolVersions = defaultProtocolVersions;
    private static EnumSet<PrinterType> userPrinterTypes = defaultPrinterTypes;


    private NetworkDiscoveryConfiguration() {
    }

    /**
     * Returns the DiscoveryConfiguration with the desired setting to use for discovery.
     * Use this method when you want to know what parameters are in use when doing discovery.
     *<br>
     *
     * <p><b>Examples:</b></p>
     * Example to Get Parameters:
     * DiscoveryConfiguration config = NetworkDiscoveryConfiguration.getParameters();
     *<br>
     *
     * @return A <code>DiscoveryConfiguration</code>. The current parameters to use for discovery.
     */
    public static DiscoveryConfiguration getParameters() {
        // Builds a new DiscoveryConfiguration from the current values on each call.
        return new DiscoveryConfiguration(userRetries, userTimeout, userProtocolVersions, userPrinterTypes);
    }

    /**
     * Restores the default parameters used for discovery.
     *<br>
     *
     * <p><b>Examples:</b></p>
     * RestoreDefaultParameters:
     * NetworkDiscoveryConfiguration.restoreDefaultParameters();
     *<br>
     */
    public static void restoreDefaultParameters() {
        // The default EnumSet instances themselves are reassigned, not copies.
        userProtocolVersions = defaultProtocolVersions;
        userPrinterTypes = defaultPrinterTypes;
        userRetries = defaultRetries;
        userTimeout = defaultTimeout;
    }

    /**
     * Specifies the parameters to use for discovery.
     *
     * @param config A <code>DiscoveryConfiguration</code>. An instance of the parameters to use for discovery.
     */
    public static void setParameters(DiscoveryConfiguration config) {
        // Validation comes before any field is stored.
        validateConfigurationValues(config);

        // A null field keeps its current value, so a config with only timeout set changes just the
        // timeout. Non-null sets are kept by reference.
        if (config.internetProtocolVersions != null) {
            userProtocolVersions = config.internetProtocolVersions;
        }

        if (config.printerTypes != null) {
            userPrinterTypes = config.printerTypes;
        }

        if (config.retries != null) {
            userRetries = config.retries;
        }

        if (config.timeout != null) {
            userTimeout = config.timeout;
        }
    }

    private static void validateConfigurationValues(DiscoveryConfiguration config) {
        boolean badValue = false;
        String msg = null;

        // Bounds are inclusive: retries 0 to 20, timeout 1000 to 10000 ms. Only the first
        // out-of-range field is reported.
        if (config.retries != null && (config.retries < MIN_RETRIES || config.retries > MAX_RETRIES)) {
            msg = "[retries] value is out of range, use a value between " + MIN_RETRIES + " and " + MAX_RETRIES;
            badValue = true;
        } else if (config.timeout != null && (config.timeout < MIN_TIMEOUT || config.timeout > MAX_TIMEOUT)) {
            msg = "[timeout] value is out of range, use a value between " + MIN_TIMEOUT + " and " + MAX_TIMEOUT;
            badValue = true;
        }

        if (badValue) {
            throw new IllegalArgumentException(msg);
        }
    }
}
