/*
 * Sets up the base renderer for QR Code with ZXing's QRCodeWriter, a margin hint of 4 and error
 * correction level L. Its setters store the error correction level and version as encode hints,
 * which the next drawBarcode passes to the writer.
 */
package com.zebra.sdk.common.graphics.barcode.internal;

import com.zebra.sdk.common.card.graphics.ZebraGraphics;
import com.zebra.sdk.common.card.graphics.barcode.CodeQRUtil;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

/**
 * QR Code
 */
public class QRCodeImpl extends BarcodeUtilA implements CodeQRUtil {
    private static final int MARGIN_DEFAULT = 4;
    private static final ErrorCorrectionLevel ERROR_CORR_LEVEL_DEFAULT = ErrorCorrectionLevel.L;

    public QRCodeImpl(ZebraGraphics zebraGraphics) {
        setGraphics(zebraGraphics);
        barcodeFormat = BarcodeFormat.QR_CODE;
        barcodeWriter = new QRCodeWriter();

        this.encodingHints.put(EncodeHintType.MARGIN, MARGIN_DEFAULT);
        this.encodingHints.put(EncodeHintType.ERROR_CORRECTION, ERROR_CORR_LEVEL_DEFAULT);
    }

    /**
     * Sets the error correction level.
     *
     * @param ecl the error correction level.
     */
    @Override
    public void setErrorCorrectionLevel(ErrorCorrectionLevel ecl) {
        encodingHints.put(EncodeHintType.ERROR_CORRECTION, ecl);
    }

    /**
     * Sets the QR Code's version.
     *
     * @param version the QR Code version, 0 to 8.
     */
    @Override
    public void setVersion(int version) {
        // Versions outside 0 to 8 are rejected before being stored, so the failure happens here
        // rather than at encoding; for example, 9 throws and leaves any earlier version hint in
        // place.
        if (version >= 0 && version <= 8) {
            encodingHints.put(EncodeHintType.QR_VERSION, version);
        } else {
            throw new IllegalArgumentException("Value out of range: 0 to 8.");
        }
    }
}
