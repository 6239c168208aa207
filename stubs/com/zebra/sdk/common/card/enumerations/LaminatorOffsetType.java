package com.zebra.sdk.common.card.enumerations;

/**
 * Laminator offsets that can be adjusted.
 */
public enum LaminatorOffsetType {
    TopX,
    BottomX,
    CoarseX,
    PatchLength,
    TopTemperature,
    BottomTemperature,
    LaminationSpeed,
    PassThruSpeed;
}
