package com.zebra.sdk.common.card.graphics.enumerations;

/**
 * Anchor of an image drawn at a position.
 */
public enum ImagePosition {
    TopLeft,
    Center;
}
