package com.zebra.sdk.printer.discovery;

import com.zebra.sdk.comm.Connection;

import java.util.HashMap;
import java.util.Map;

/**
 * A printer found by a discovery: its address and the data it reported.
 */
public abstract class DiscoveredPrinter {
    public final String address;
    protected final Map<String, String> discoSettings = new HashMap<String, String>();

    protected DiscoveredPrinter(String address) {
        this.address = address;
    }

    public Map<String, String> getDiscoveryDataMap() {
        return discoSettings;
    }

    /** A new, unopened connection to this printer. */
    public abstract Connection getConnection();
}
