package com.zebra.sdk.common.card.graphics.containers;

/**
 * An image split into a colour part and a black (K panel) part, both BMP data.
 */
public class ExtractedImages {
    public byte[] colorImageData;
    public byte[] monoImageData;
}
