package com.zebra.sdk.common.card.graphics;

import com.zebra.sdk.common.card.enumerations.OrientationType;
import com.zebra.sdk.common.card.enumerations.PrintType;
import com.zebra.sdk.common.card.graphics.enumerations.RotationType;

import java.io.IOException;

/**
 * The part of a drawing surface a printer uses to prepare job images.
 */
public interface ZebraGraphicsI {

    void initialize(int maxWidth, int maxHeight, OrientationType orientation, PrintType printType, Integer fillColor);

    void drawImage(byte[] image, int x, int y, int width, int height, RotationType rotationType);

    ZebraCardImageI createImage() throws IOException;

    void clear();

    void close();
}
