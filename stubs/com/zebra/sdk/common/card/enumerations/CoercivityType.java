package com.zebra.sdk.common.card.enumerations;

/**
 * Magnetic stripe coercivity.
 */
public enum CoercivityType {
    High,
    Low;

    /** The constant whose name matches, ignoring case; null when none does. */
    public static CoercivityType fromString(String text) {
        for (CoercivityType e : values()) {
            if (e.name().equalsIgnoreCase(text)) {
                return e;
            }
        }
        return null;
    }
}
