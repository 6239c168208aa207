package com.zebra.sdk.common.card.enumerations;

/**
 * Standby timeouts of a printer; the value is the setting text.
 */
public enum Timeout {
    Never("never"),
    Min5("5"),
    Min10("10"),
    Min15("15"),
    Min30("30");

    private final String value;

    Timeout(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** The constant whose name or value matches, ignoring case; null when none does. */
    public static Timeout fromString(String text) {
        for (Timeout e : values()) {
            if (e.name().equalsIgnoreCase(text) || e.value.equalsIgnoreCase(text)) {
                return e;
            }
        }
        return null;
    }
}
