package com.zebra.sdk.common.card.graphics.containers.internal;

/**
 * A colour as hue, saturation and lightness, each 0-255.
 */
public class HSL {
    public int hue;
    public int saturation;
    public int lightness;
}
