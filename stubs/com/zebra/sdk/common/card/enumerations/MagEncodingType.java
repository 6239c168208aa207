package com.zebra.sdk.common.card.enumerations;

/**
 * Magnetic encoding standards.
 */
public enum MagEncodingType {
    ISO,
    AAMVA,
    JIS;

    /** The constant whose name matches, ignoring case; null when none does. */
    public static MagEncodingType fromString(String text) {
        for (MagEncodingType e : values()) {
            if (e.name().equalsIgnoreCase(text)) {
                return e;
            }
        }
        return null;
    }
}
