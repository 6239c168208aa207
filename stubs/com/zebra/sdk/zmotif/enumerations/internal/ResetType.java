package com.zebra.sdk.zmotif.enumerations.internal;

/**
 * Printer resets.
 */
public enum ResetType {
    Full(0),
    Network(1);

    private final int value;

    ResetType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
