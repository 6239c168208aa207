package com.zebra.sdk.common.card.enumerations;

/**
 * Media installed in a printer; the value is the key prefix in media status.
 */
public enum MediaType {
    Ribbon("ribbon"),
    Film("film"),
    TopLaminate("top_laminate"),
    BottomLaminate("bottom_laminate");

    private final String value;

    MediaType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
