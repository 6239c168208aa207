package com.zebra.sdk.common.card.graphics.barcode;

/**
 * Code 39 options.
 */
public interface Code39Util extends BarcodeUtil {

    void setDisplayStartStopChars(boolean displayStartStopChars);
}
