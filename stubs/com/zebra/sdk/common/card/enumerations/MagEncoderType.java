package com.zebra.sdk.common.card.enumerations;

/**
 * Magnetic encoder head types.
 */
public enum MagEncoderType {
    Unknown("unknown"),
    TrackBasedIso("iso"),
    TrackBasedJis("jis");

    private final String value;

    MagEncoderType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** The constant whose name or value matches, ignoring case; null when none does. */
    public static MagEncoderType fromString(String text) {
        for (MagEncoderType e : values()) {
            if (e.name().equalsIgnoreCase(text) || e.value.equalsIgnoreCase(text)) {
                return e;
            }
        }
        return null;
    }
}
