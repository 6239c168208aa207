package com.zebra.sdk.common.card.graphics.containers.internal;

/**
 * A colour as red, green and blue, each 0-255.
 */
public class RGB {
    public int red;
    public int green;
    public int blue;
}
