package com.zebra.sdk.common.card.enumerations;

/**
 * How the printer reacts to errors.
 */
public enum ErrorControlLevel {
    Standard("standard"),
    Safe("safe"),
    Secure("secure");

    private final String value;

    ErrorControlLevel(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** The constant whose name or value matches, ignoring case; null when none does. */
    public static ErrorControlLevel fromString(String text) {
        for (ErrorControlLevel e : values()) {
            if (e.name().equalsIgnoreCase(text) || e.value.equalsIgnoreCase(text)) {
                return e;
            }
        }
        return null;
    }
}
