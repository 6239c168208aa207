package com.zebra.sdk.common.card.enumerations;

/**
 * Rotation of a card side image, in degrees.
 */
public enum ImageRotation {
    Rotate0(0),
    Rotate90(90),
    Rotate180(180),
    Rotate270(270);

    private final int value;

    ImageRotation(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The constant with this value; null when none has it. */
    public static ImageRotation fromInteger(int value) {
        for (ImageRotation e : values()) {
            if (e.value == value) {
                return e;
            }
        }
        return null;
    }
}
