package com.zebra.sdk.common.card.enumerations;

/**
 * Monochrome (K panel) optimization.
 */
public enum KOptimizationType {
    Mixed;

    /** The constant whose name matches, ignoring case; null when none does. */
    public static KOptimizationType fromString(String text) {
        for (KOptimizationType e : values()) {
            if (e.name().equalsIgnoreCase(text)) {
                return e;
            }
        }
        return null;
    }
}
