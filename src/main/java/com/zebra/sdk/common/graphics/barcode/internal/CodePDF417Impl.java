package com.zebra.sdk.common.graphics.barcode.internal;

import com.zebra.sdk.common.card.graphics.ZebraGraphics;
import com.zebra.sdk.common.card.graphics.barcode.CodePDF417Util;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.pdf417.PDF417Writer;
import com.google.zxing.pdf417.encoder.Compaction;
import com.google.zxing.pdf417.encoder.Dimensions;

/**
 * PDF417, a 2D barcode.
 */
public class CodePDF417Impl extends BarcodeUtilA implements CodePDF417Util {
    private static final int MARGIN_DEFAULT = 30;
    private static final int ERROR_CORR_LEVEL_DEFAULT = 2;

    public CodePDF417Impl(ZebraGraphics graphics) {
        setGraphics(graphics);
        barcodeFormat = BarcodeFormat.PDF_417;
        barcodeWriter = new PDF417Writer();

        // Default quiet zone; setMargin overwrites it, and getMargin relies on this hint being
        // present.
        this.encodingHints.put(EncodeHintType.MARGIN, MARGIN_DEFAULT);
        // Default level 2, stored as an Integer. setErrorCorrectionLevel replaces it and performs
        // no range check here.
        this.encodingHints.put(EncodeHintType.ERROR_CORRECTION, ERROR_CORR_LEVEL_DEFAULT);
    }

    /**
     * Sets the PDF417 compaction mode.
     *
     * @param mode PDF417 compaction mode
     */
    @Override
    public void setCompactionMode(Compaction mode) {
        encodingHints.put(EncodeHintType.PDF417_COMPACTION, mode);
    }

    /**
     * Sets the dimensions of the barcode (i.e. number of rows and columns)
     *
     * @param dimensions the dimensions of the barcode.
     */
    @Override
    public void setDimensions(Dimensions dimensions) {
        encodingHints.put(EncodeHintType.PDF417_DIMENSIONS, dimensions);
    }

    /**
     * Sets the error correction level.
     *
     * @param level the error correction level.
     */
    @Override
    public void setErrorCorrectionLevel(int level) {
        // Overwrites the constructor default; any int is stored as given.
        encodingHints.put(EncodeHintType.ERROR_CORRECTION, level);
    }

    /**
     * Stores the PDF417_COMPACT hint, separate from the PDF417_COMPACTION mode set by
     * setCompactionMode.
     */
    @Override
    public void setShouldCompact(boolean shouldCompact) {
        encodingHints.put(EncodeHintType.PDF417_COMPACT, shouldCompact);
    }
}
