package com.zebra.sdk.zmotif.enumerations.internal;

/**
 * Job types of a ZMotif job submission.
 */
public enum ZMCJobType {
    zZMCPrint(1),
    zZMCCalibrationTable(2),
    zZMCUpgradeFirmware(3);

    private final int value;

    ZMCJobType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The constant with this value; null when none has it. */
    public static ZMCJobType fromInteger(int value) {
        for (ZMCJobType e : values()) {
            if (e.value == value) {
                return e;
            }
        }
        return null;
    }
}
