/*
 * A single limit, MaxJobCount, whose getValue gives 4.
 */
package com.zebra.sdk.zxp.enumeration.internal;

/**
 * Limits of ZXP printers.
 */
public enum ZXPLimits {
    MaxJobCount(4);

    private final int value;

    ZXPLimits(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
