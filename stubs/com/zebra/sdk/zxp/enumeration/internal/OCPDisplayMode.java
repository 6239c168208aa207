package com.zebra.sdk.zxp.enumeration.internal;

/**
 * Display modes of a ZXP operator panel line.
 */
public enum OCPDisplayMode {
    Normal(0),
    Scroll(1),
    Blink(2);

    private final int value;

    OCPDisplayMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
