package com.zebra.sdk.common.graphics.barcode.internal;

import com.zebra.sdk.common.card.graphics.ZebraGraphics;
import com.zebra.sdk.common.card.graphics.barcode.Code39Util;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.oned.Code39Writer;

/**
 * Code 39
 */
public class Code39Impl extends BarcodeUtilA implements Code39Util {
    private static final int MARGIN_DEFAULT = 10;

    public Code39Impl(ZebraGraphics graphics) {
        setGraphics(graphics);
        barcodeFormat = BarcodeFormat.CODE_39;
        barcodeWriter = new Code39Writer();

        // Default quiet zone; setMargin overwrites it, and getMargin relies on it.
        this.encodingHints.put(EncodeHintType.MARGIN, MARGIN_DEFAULT);
    }

    /**
     * Sets whether the human-readable text should include the start/stop characters on
     * Code 39 barcodes.
     *
     * @param displayStartStopChars whether to display the start stop chars.
     */
    @Override
    public void setDisplayStartStopChars(boolean displayStartStopChars) {
        // Only the human-readable text gets the * start/stop characters; the encoded data stays
        // unchanged.
        setDisplayStartStop(displayStartStopChars);
    }
}
