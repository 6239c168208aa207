package com.zebra.sdk.common.card.graphics.barcode;

import com.zebra.sdk.common.card.graphics.ZebraGraphics;
import com.zebra.sdk.common.graphics.barcode.internal.Code128Impl;
import com.zebra.sdk.common.graphics.barcode.internal.Code39Impl;
import com.zebra.sdk.common.graphics.barcode.internal.CodeEAN13Impl;
import com.zebra.sdk.common.graphics.barcode.internal.CodeEAN8Impl;
import com.zebra.sdk.common.graphics.barcode.internal.CodePDF417Impl;
import com.zebra.sdk.common.graphics.barcode.internal.QRCodeImpl;

/**
 * Makes the barcode drawers for a graphics surface.
 */
public class ZebraBarcodeFactory {

    private ZebraBarcodeFactory() {
    }

    public static BarcodeUtil getCode128(ZebraGraphics graphics) {
        return new Code128Impl(graphics);
    }

    public static Code39Util getCode39(ZebraGraphics graphics) {
        return new Code39Impl(graphics);
    }

    public static BarcodeUtil getCodeEAN8(ZebraGraphics graphics) {
        return new CodeEAN8Impl(graphics);
    }

    public static BarcodeUtil getCodeEAN13(ZebraGraphics graphics) {
        return new CodeEAN13Impl(graphics);
    }

    public static CodePDF417Util getCodePDF417(ZebraGraphics graphics) {
        return new CodePDF417Impl(graphics);
    }

    public static CodeQRUtil getQRCode(ZebraGraphics graphics) {
        return new QRCodeImpl(graphics);
    }
}
