package com.zebra.sdk.common.card.graphics.barcode;

import android.graphics.Typeface;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.common.card.graphics.barcode.enumerations.HumanReadablePlacement;
import com.zebra.sdk.common.card.graphics.barcode.enumerations.Rotation;

/**
 * A barcode drawn onto a ZebraGraphics surface, with its human-readable text.
 */
public interface BarcodeUtil {

    void drawBarcode(String data, int x, int y, int width, int height, Rotation rotation) throws ZebraCardException;

    Typeface getFont();

    int getMargin();

    float getTextSize();

    void setCharacterSet(String charset);

    void setFont(Typeface typeface);

    void setMargin(int quietaZoneSize);

    void setMessagePosition(HumanReadablePlacement placement);

    void setTextSize(float textSize);
}
