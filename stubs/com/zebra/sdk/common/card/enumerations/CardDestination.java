package com.zebra.sdk.common.card.enumerations;

/**
 * Where a card goes after the job; setting values are the constant names.
 */
public enum CardDestination {
    LaminatorBoth,
    LaminatorTop,
    LaminatorBottom,
    LaminatorNone,
    Hold,
    Eject;

    /** The constant whose name matches, ignoring case; null when none does. */
    public static CardDestination fromString(String text) {
        for (CardDestination e : values()) {
            if (e.name().equalsIgnoreCase(text)) {
                return e;
            }
        }
        return null;
    }
}
