package com.zebra.sdk.zmotif.enumerations.internal;

/**
 * Cancel requests: one action by its id, or all.
 */
public enum ZMCCancelType {
    ActionID(0),
    All(1);

    private final int value;

    ZMCCancelType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The constant with this value; null when none has it. */
    public static ZMCCancelType fromInteger(int value) {
        for (ZMCCancelType e : values()) {
            if (e.value == value) {
                return e;
            }
        }
        return null;
    }
}
