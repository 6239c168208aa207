package com.zebra.sdk.zmotif.enumerations.internal;

/**
 * NVM backup requests.
 */
public enum ZMCBackup {
    zZMCSaveNewBackup(1);

    private final int value;

    ZMCBackup(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
