package com.zebra.sdk.common.card.enumerations;

/**
 * Format of a graphic layer; NA means a fill without image data.
 */
public enum GraphicType {
    NA,
    BMP;
}
