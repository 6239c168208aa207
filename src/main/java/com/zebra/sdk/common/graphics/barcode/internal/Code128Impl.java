/*
 * Sets up the base renderer for Code 128: binds the graphics target, selects ZXing's Code128Writer
 * and seeds a margin hint of 10, which getMargin returns until setMargin replaces it.
 */
package com.zebra.sdk.common.graphics.barcode.internal;

import com.zebra.sdk.common.card.graphics.ZebraGraphics;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.oned.Code128Writer;

/**
 * Code 128 barcode.
 */
public class Code128Impl extends BarcodeUtilA {
    private static final int MARGIN_DEFAULT = 10;

    public Code128Impl(ZebraGraphics graphics) {
        setGraphics(graphics);
        barcodeFormat = BarcodeFormat.CODE_128;
        barcodeWriter = new Code128Writer();

        this.encodingHints.put(EncodeHintType.MARGIN, MARGIN_DEFAULT);
    }
}
