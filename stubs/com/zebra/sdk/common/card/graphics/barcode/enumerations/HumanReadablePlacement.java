package com.zebra.sdk.common.card.graphics.barcode.enumerations;

/**
 * Where the human-readable text of a barcode goes.
 */
public enum HumanReadablePlacement {
    NONE,
    TOP,
    BOTTOM;
}
