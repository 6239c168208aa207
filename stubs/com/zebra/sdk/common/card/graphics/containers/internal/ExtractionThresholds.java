package com.zebra.sdk.common.card.graphics.containers.internal;

/**
 * Thresholds (0-255) for extracting black from a colour image: channel values up to lower count
 * as black, above upper as colour, and the channels of a black pixel may differ by at most
 * tolerance.
 */
public class ExtractionThresholds {
    public final int lower;
    public final int upper;
    public final int tolerance;

    public ExtractionThresholds(int lower, int upper, int tolerance) {
        this.lower = lower;
        this.upper = upper;
        this.tolerance = tolerance;
    }
}
