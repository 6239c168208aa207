/*
 * Pairs a regular and a bold typeface with the FontAdvances table measured from each, so the same
 * weight string picks both the drawing typeface and its width metrics.
 */
package com.quarolio.kiosk.badges;

import android.graphics.Typeface;

import kotlin.jvm.internal.Intrinsics;

/**
 * Badge typefaces paired with the advance tables used to measure them, picked by
 * weight ("bold" or "700" selects the bold pair).
 */
public final class BadgeFonts {
    private final Typeface regular;
    private final Typeface bold;
    private final FontAdvances regularAdvances;
    private final FontAdvances boldAdvances;

    public BadgeFonts(
            Typeface regular,
            Typeface bold,
            FontAdvances regularAdvances,
            FontAdvances boldAdvances) {
        this.regular = regular;
        this.bold = bold;
        this.regularAdvances = regularAdvances;
        this.boldAdvances = boldAdvances;
    }

    /**
     * Only the exact strings "bold" and "700" count as bold, compared null-safely; null, "Bold",
     * "600" or any other value falls back to regular.
     */
    private static boolean isBold(String weight) {
        return Intrinsics.areEqual(weight, "bold") || Intrinsics.areEqual(weight, "700");
    }

    /**
     * Shares isBold with forWeight, so widths measured here match the typeface used to draw.
     */
    public FontAdvances advances(String weight) {
        return isBold(weight) ? boldAdvances : regularAdvances;
    }

    public Typeface forWeight(String weight) {
        return isBold(weight) ? bold : regular;
    }

    public Typeface getBold() { return bold; }

    public Typeface getRegular() { return regular; }
}
