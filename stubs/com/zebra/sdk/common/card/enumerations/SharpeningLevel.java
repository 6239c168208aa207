package com.zebra.sdk.common.card.enumerations;

/**
 * Image sharpening of a card side.
 */
public enum SharpeningLevel {
    Normal;

    /** The constant whose name matches, ignoring case; null when none does. */
    public static SharpeningLevel fromString(String text) {
        for (SharpeningLevel e : values()) {
            if (e.name().equalsIgnoreCase(text)) {
                return e;
            }
        }
        return null;
    }
}
