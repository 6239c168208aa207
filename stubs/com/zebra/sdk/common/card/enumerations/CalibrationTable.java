package com.zebra.sdk.common.card.enumerations;

/**
 * Colour calibration tables (look-up tables) of a printer.
 */
public enum CalibrationTable {
    LUT1Default(0),
    LUT1Installed(1),
    LUT2Default(2),
    LUT2Installed(3);

    private final int value;

    CalibrationTable(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The constant with this value; null when none has it. */
    public static CalibrationTable fromInteger(int value) {
        for (CalibrationTable e : values()) {
            if (e.value == value) {
                return e;
            }
        }
        return null;
    }
}
