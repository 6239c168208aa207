package com.zebra.sdk.common.card.graphics.enumerations;

/**
 * Horizontal and vertical text alignment.
 */
public enum TextAlignment {
    Left,
    Center,
    Right,
    Top;
}
