package com.zebra.sdk.common.card.enumerations;

/**
 * Magnetic tracks.
 */
public enum TrackNumber {
    Track1(1),
    Track2(2),
    Track3(3);

    private final int value;

    TrackNumber(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
