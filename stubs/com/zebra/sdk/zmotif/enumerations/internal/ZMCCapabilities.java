package com.zebra.sdk.zmotif.enumerations.internal;

/**
 * Capabilities documents (GetCapabilities subcommand).
 */
public enum ZMCCapabilities {
    zZMCStandard(0),
    zZMCMedia(1);

    private final int value;

    ZMCCapabilities(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The constant with this value; null when none has it. */
    public static ZMCCapabilities fromInteger(int value) {
        for (ZMCCapabilities e : values()) {
            if (e.value == value) {
                return e;
            }
        }
        return null;
    }
}
