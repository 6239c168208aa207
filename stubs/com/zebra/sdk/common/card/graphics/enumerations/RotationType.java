package com.zebra.sdk.common.card.graphics.enumerations;

/**
 * Rotation and flip of a drawn image; the value is the angle in degrees.
 */
public enum RotationType {
    RotateNoneFlipNone(0),
    Rotate90FlipNone(90),
    Rotate180FlipNone(180),
    Rotate270FlipNone(270);

    private final int value;

    RotationType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
