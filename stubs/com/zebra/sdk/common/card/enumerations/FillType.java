package com.zebra.sdk.common.card.enumerations;

/**
 * Fill of a graphic layer without image data.
 */
public enum FillType {
    Fill(1),
    FillRounded(2),
    FillRoundedSmartCard(3);

    private final int value;

    FillType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
