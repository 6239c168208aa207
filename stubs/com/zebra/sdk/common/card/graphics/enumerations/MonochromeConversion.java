package com.zebra.sdk.common.card.graphics.enumerations;

/**
 * Monochrome conversion applied to drawn images.
 */
public enum MonochromeConversion {
    None,
    Diffusion,
    HalfTone;
}
