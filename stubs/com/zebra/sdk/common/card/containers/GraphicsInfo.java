package com.zebra.sdk.common.card.containers;

import com.zebra.sdk.common.card.enumerations.CardSide;
import com.zebra.sdk.common.card.enumerations.GraphicType;
import com.zebra.sdk.common.card.enumerations.PrintType;
import com.zebra.sdk.common.card.graphics.ZebraCardImageI;

/**
 * One graphic layer of a print job: side, print type, image and placement. A preheat of -255 means the job settings decide.
 */
public class GraphicsInfo {
    public CardSide side;
    public PrintType printType;
    public GraphicType graphicType;
    public ZebraCardImageI graphicData;
    public int xOffset;
    public int yOffset;
    public int opacity;
    public boolean overprint;
    public int fillColor = -1;
    public int preheat = -255;
}
