package com.zebra.sdk.common.card.enumerations;

/**
 * Single or dual sided printing.
 */
public enum TransferType {
    SingleSided,
    DualSided;

    /** The constant whose name matches, ignoring case; null when none does. */
    public static TransferType fromString(String text) {
        for (TransferType e : values()) {
            if (e.name().equalsIgnoreCase(text)) {
                return e;
            }
        }
        return null;
    }
}
