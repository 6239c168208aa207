package com.zebra.sdk.common.card.enumerations;

/**
 * Where the printer takes a card from.
 */
public enum CardSource {
    Feeder,
    ATM,
    AutoDetect,
    Internal;

    /** The constant whose name matches, ignoring case; null when none does. */
    public static CardSource fromString(String text) {
        for (CardSource e : values()) {
            if (e.name().equalsIgnoreCase(text)) {
                return e;
            }
        }
        return null;
    }
}
