package com.zebra.sdk.common.card.enumerations;

/**
 * Print optimization of a printer.
 */
public enum PrintOptimizationMode {
    Speed(0),
    Quality(1);

    private final int value;

    PrintOptimizationMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The constant whose name matches, ignoring case; null when none does. */
    public static PrintOptimizationMode fromString(String text) {
        for (PrintOptimizationMode e : values()) {
            if (e.name().equalsIgnoreCase(text)) {
                return e;
            }
        }
        return null;
    }

    /** The constant with this value; null when none has it. */
    public static PrintOptimizationMode fromInteger(int value) {
        for (PrintOptimizationMode e : values()) {
            if (e.value == value) {
                return e;
            }
        }
        return null;
    }
}
