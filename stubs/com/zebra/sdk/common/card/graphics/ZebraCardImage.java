package com.zebra.sdk.common.card.graphics;

/**
 * Printable image data (a BMP) made by ZebraCardGraphics.createImage.
 */
public class ZebraCardImage implements ZebraCardImageI {
    private final byte[] imageData;

    public ZebraCardImage(byte[] imageData) {
        this.imageData = imageData;
    }

    @Override
    public byte[] getImageData() {
        return imageData;
    }
}
