package com.zebra.sdk.zmotif.enumerations.internal;

/**
 * Graphics formats in job data.
 */
public enum ZMCGraphicsType {
    zZMCBitmap(1);

    private final int value;

    ZMCGraphicsType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
