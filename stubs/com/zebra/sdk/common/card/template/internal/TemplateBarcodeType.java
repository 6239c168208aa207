package com.zebra.sdk.common.card.template.internal;

/**
 * Barcode symbologies a template can name in its code attribute (lower case).
 */
public enum TemplateBarcodeType {
    code39,
    code128,
    pdf417,
    qrcode,
    ean8,
    ean13;
}
