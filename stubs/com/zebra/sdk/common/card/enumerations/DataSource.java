package com.zebra.sdk.common.card.enumerations;

/**
 * Data a card read returns; the values are bits of a mask.
 */
public enum DataSource {
    None(0),
    Track1(1),
    Track2(2),
    Track3(4),
    Barcode(8);

    private final int value;

    DataSource(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
