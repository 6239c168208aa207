/*
 * Sets up the base renderer for EAN-8 with ZXing's EAN8Writer and a margin hint of 9; a 7-digit
 * message gets its check digit only in the human-readable text, not in the encoded data.
 */
package com.zebra.sdk.common.graphics.barcode.internal;

import com.zebra.sdk.common.card.graphics.ZebraGraphics;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.oned.EAN8Writer;

/**
 * EAN-8 barcode.
 */
public class CodeEAN8Impl extends BarcodeUtilA {
    private static final int MARGIN_DEFAULT = 9;

    public CodeEAN8Impl(ZebraGraphics graphics) {
        setGraphics(graphics);
        barcodeFormat = BarcodeFormat.EAN_8;
        barcodeWriter = new EAN8Writer();

        this.encodingHints.put(EncodeHintType.MARGIN, MARGIN_DEFAULT);
    }
}
