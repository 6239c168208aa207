package com.zebra.sdk.common.card.enumerations;

/**
 * Which capabilities document to read from a printer.
 */
public enum CapabilitiesType {
    Standard(0),
    Media(1);

    private final int value;

    CapabilitiesType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
