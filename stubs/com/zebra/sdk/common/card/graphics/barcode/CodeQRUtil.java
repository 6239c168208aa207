package com.zebra.sdk.common.card.graphics.barcode;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

/**
 * QR code options.
 */
public interface CodeQRUtil extends BarcodeUtil {

    void setErrorCorrectionLevel(ErrorCorrectionLevel ecl);

    void setVersion(int version);
}
