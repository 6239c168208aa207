package com.zebra.sdk.common.card.graphics;

/**
 * Printable image data (a BMP) made by a drawing surface.
 */
public interface ZebraCardImageI {

    byte[] getImageData();
}
