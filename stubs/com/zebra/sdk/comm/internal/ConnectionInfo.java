package com.zebra.sdk.comm.internal;

/**
 * A connection description string, e.g. "BTLE_STATUS:AA:BB:CC:DD:EE:FF".
 */
public class ConnectionInfo {
    private final String myData;

    public ConnectionInfo(String myData) {
        this.myData = myData;
    }

    public String getMyData() {
        return myData;
    }
}
