package com.zebra.sdk.common.card.graphics.containers.internal;

/**
 * Adjustments applied to a colour image: brightness, contrast and colour scale converted by
 * Utilities.convertValue; gamma and saturation as the user gave them (-25..25). 0 changes nothing.
 */
public class ImageAdjustmentLevels {
    public float brightnessLevel;
    public float contrastLevel;
    public float redLevel;
    public float greenLevel;
    public float blueLevel;
    public int gammaLevel;
    public int saturationLevel;
}
