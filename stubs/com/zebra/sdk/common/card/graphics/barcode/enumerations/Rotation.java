package com.zebra.sdk.common.card.graphics.barcode.enumerations;

/**
 * Barcode rotation in degrees.
 */
public enum Rotation {
    ROTATE_0(0),
    ROTATE_90(90),
    ROTATE_180(180),
    ROTATE_270(270);

    private final int value;

    Rotation(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The constant with this value; null when none has it. */
    public static Rotation fromInteger(int value) {
        for (Rotation e : values()) {
            if (e.value == value) {
                return e;
            }
        }
        return null;
    }
}
