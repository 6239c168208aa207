/*
 * Sets up the base renderer for EAN-13 with ZXing's EAN13Writer and a margin hint of 9; a 12-digit
 * message gets its check digit only in the human-readable text, not in the encoded data.
 */
package com.zebra.sdk.common.graphics.barcode.internal;

import com.zebra.sdk.common.card.graphics.ZebraGraphics;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.oned.EAN13Writer;

/**
 * EAN-13 barcode.
 */
public class CodeEAN13Impl extends BarcodeUtilA {
    private static final int MARGIN_DEFAULT = 9;

    public CodeEAN13Impl(ZebraGraphics graphics) {
        setGraphics(graphics);
        barcodeFormat = BarcodeFormat.EAN_13;
        barcodeWriter = new EAN13Writer();

        this.encodingHints.put(EncodeHintType.MARGIN, MARGIN_DEFAULT);
    }
}
