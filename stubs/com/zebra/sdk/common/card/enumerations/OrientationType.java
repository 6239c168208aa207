package com.zebra.sdk.common.card.enumerations;

/**
 * Card orientation.
 */
public enum OrientationType {
    Landscape;

    /** The constant whose name matches, ignoring case; null when none does. */
    public static OrientationType fromString(String text) {
        for (OrientationType e : values()) {
            if (e.name().equalsIgnoreCase(text)) {
                return e;
            }
        }
        return null;
    }
}
