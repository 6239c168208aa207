package com.zebra.sdk.common.card.enumerations;

/**
 * Side of a card.
 */
public enum CardSide {
    Front(0),
    Back(1);

    private final int value;

    CardSide(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The constant whose name matches, ignoring case; null when none does. */
    public static CardSide fromString(String text) {
        for (CardSide e : values()) {
            if (e.name().equalsIgnoreCase(text)) {
                return e;
            }
        }
        return null;
    }
}
