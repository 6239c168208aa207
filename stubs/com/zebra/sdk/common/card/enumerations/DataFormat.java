package com.zebra.sdk.common.card.enumerations;

/**
 * Magnetic track data format.
 */
public enum DataFormat {
    Ascii;

    /** The constant whose name matches, ignoring case; null when none does. */
    public static DataFormat fromString(String text) {
        for (DataFormat e : values()) {
            if (e.name().equalsIgnoreCase(text)) {
                return e;
            }
        }
        return null;
    }
}
