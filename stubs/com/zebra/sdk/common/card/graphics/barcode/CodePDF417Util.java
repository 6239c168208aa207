package com.zebra.sdk.common.card.graphics.barcode;

import com.google.zxing.pdf417.encoder.Compaction;
import com.google.zxing.pdf417.encoder.Dimensions;

/**
 * PDF417 options.
 */
public interface CodePDF417Util extends BarcodeUtil {

    void setCompactionMode(Compaction mode);

    void setDimensions(Dimensions dimensions);

    void setErrorCorrectionLevel(int level);

    void setShouldCompact(boolean shouldCompact);
}
