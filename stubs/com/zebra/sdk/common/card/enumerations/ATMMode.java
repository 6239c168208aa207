package com.zebra.sdk.common.card.enumerations;

/**
 * Card feed mode of the ATM (manual slot) feeder.
 */
public enum ATMMode {
    ATM(0),
    Feeder(1),
    Auto(2);

    private final int value;

    ATMMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The constant with this value; null when none has it. */
    public static ATMMode fromInteger(int value) {
        for (ATMMode e : values()) {
            if (e.value == value) {
                return e;
            }
        }
        return null;
    }
}
