package com.zebra.sdk.common.card.graphics.enumerations.internal;

/**
 * Image adjustments; Utilities.convertValue relies on Opacity being ordinal 4.
 */
public enum ImageAdjustType {
    Brightness,
    Contrast,
    ColorScale,
    Gamma,
    Opacity;
}
