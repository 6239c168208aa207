package com.zebra.sdk.common.card.template.internal;

import android.graphics.Typeface;

import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.common.card.graphics.barcode.BarcodeUtil;
import com.zebra.sdk.common.card.graphics.barcode.enumerations.HumanReadablePlacement;
import com.zebra.sdk.common.card.graphics.barcode.enumerations.Rotation;
import com.zebra.sdk.common.card.job.template.internal.TemplateBarcode;
import com.zebra.sdk.common.card.utilities.internal.StringUtils;
import com.zebra.sdk.common.graphics.barcode.internal.CodePDF417Impl;
import com.zebra.sdk.common.graphics.barcode.internal.QRCodeImpl;

import com.google.zxing.pdf417.encoder.Compaction;
import com.google.zxing.pdf417.encoder.Dimensions;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

/**
 * Copies optional string settings from a TemplateBarcode onto a BarcodeUtil. Null or empty leaves
 * the printer's setting untouched. Numeric fields go through Integer.parseInt, so non-numeric text
 * throws NumberFormatException.
 */
class TemplateBarcodeUtil {

    public TemplateBarcodeUtil() {}

    /**
     * Sets all general options that are shared between both barcodes and data matrix
     *
     * @param barcode              The barcode object
     * @param printerBarcode       The barcode object as seen from the printer's point of view
     * @param barcodeFont          The font (if any) to be used to draw the human readable field
     * @param shouldShowText       When true the human readable field should be drawn
     */
    public static void configureGeneralOptions(TemplateBarcode barcode, BarcodeUtil printerBarcode, Typeface barcodeFont, boolean shouldShowText)
    {
        if (!StringUtils.isNullOrEmpty(barcode.quietZoneWidth)) {
            printerBarcode.setMargin(Integer.parseInt(barcode.quietZoneWidth));
        }
        if (!StringUtils.isNullOrEmpty(barcode.encodingName)) {
            printerBarcode.setCharacterSet(barcode.encodingName);
        }
        // Always set, so the human-readable text is either at the bottom or explicitly hidden.
        printerBarcode.setMessagePosition(shouldShowText ? HumanReadablePlacement.BOTTOM : HumanReadablePlacement.NONE);
        if (barcodeFont != null) {
            printerBarcode.setFont(barcodeFont);
        }
    }

    /**
     * Sets the options for a PDF417 barcode
     *
     * @param barcode              The barcode object
     * @param printerBarcode       The barcode object as seen from the printer's point of view
     */
    public static void configurePdf417(TemplateBarcode barcode, BarcodeUtil printerBarcode)
    {
        // A maximum of 0 means unset. Dimensions are applied only when both maxima are positive.
        // For example, rows "10" with no columns leaves the dimensions at the printer default, and
        // the minimums alone have no effect.
        int minRows = 1;
        int maxRows = 0;
        int minCols = 1;
        int maxCols = 0;

        if (!StringUtils.isNullOrEmpty(barcode.minRows)) {
            minRows = Integer.parseInt(barcode.minRows);
        }
        if (!StringUtils.isNullOrEmpty(barcode.rows)) {
            maxRows = Integer.parseInt(barcode.rows);
        }
        if (!StringUtils.isNullOrEmpty(barcode.minColumns))
        {
            minCols = Integer.parseInt(barcode.minColumns);
        }
        if (!StringUtils.isNullOrEmpty(barcode.columns)) {
            maxCols = Integer.parseInt(barcode.columns);
        }

        if (maxRows > 0 && maxCols > 0) {
            // Columns come before rows in this constructor.
            Dimensions dimensions = new Dimensions(minCols, maxCols, minRows, maxRows);
            ((CodePDF417Impl)printerBarcode).setDimensions(dimensions);
        }

        // Only "yes" or "true", ignoring case, enable compaction. Any other value leaves it as it
        // was rather than disabling it.
        if ((!StringUtils.isNullOrEmpty(barcode.compact)) && (barcode.compact.equalsIgnoreCase("yes") || barcode.compact.equalsIgnoreCase("true")))
        {
            ((CodePDF417Impl)printerBarcode).setShouldCompact(true);
        }
        // valueOf needs the exact constant name and throws IllegalArgumentException otherwise. The
        // casts here require printerBarcode to be a CodePDF417Impl.
        if (!StringUtils.isNullOrEmpty(barcode.compactionMode)) {
            ((CodePDF417Impl)printerBarcode).setCompactionMode(Compaction.valueOf(barcode.compactionMode));
        }
        if (!StringUtils.isNullOrEmpty(barcode.correctionLevel)) {
            ((CodePDF417Impl)printerBarcode).setErrorCorrectionLevel(Integer.parseInt(barcode.correctionLevel));
        }
    }

    /**
     * Sets the options for a QR code
     *
     * @param barcode              The barcode object
     * @param printerBarcode       The barcode object as seen from the printer's point of view
     */
    public static void configureQRCode(TemplateBarcode barcode, BarcodeUtil printerBarcode)
    {
        // Only the first character is used as the constant name, so "High" is looked up as "H".
        // Case is kept, so a lowercase first letter is looked up in lowercase. printerBarcode must
        // be a QRCodeImpl.
        if (!StringUtils.isNullOrEmpty(barcode.errorCorrectionLevel)) {
            ((QRCodeImpl)printerBarcode).setErrorCorrectionLevel(ErrorCorrectionLevel.valueOf(String.valueOf(barcode.errorCorrectionLevel.charAt(0))));
        }
        if (!StringUtils.isNullOrEmpty(barcode.version)) {
            ((QRCodeImpl)printerBarcode).setVersion(Integer.parseInt(barcode.version));
        }
    }

    /**
     * Draws the specified barcode object.
     *
     * @param barcode              The barcode object
     * @param data                 The data to be encoded into the barcode
     * @param printerBarcode       The barcode object as seen from the printer's point of view
     * @throws ZebraCardException  Thrown if the barcode could not be drawn.
     */
    public static void drawBarcode(TemplateBarcode barcode, String data, BarcodeUtil printerBarcode) throws ZebraCardException
    {
        int xOffset = barcode.xOffset;
        int yOffset = barcode.yOffset;

        // Only emptiness is checked. When either value is missing, nothing is drawn and an error
        // is reported instead of thrown.
        if (StringUtils.isNullOrEmpty(barcode.width) || StringUtils.isNullOrEmpty(barcode.height) ) {
            throw new IllegalArgumentException("The barcode width and height must be greater than 0.");
        } else {
            printerBarcode.drawBarcode(data, xOffset, yOffset, Integer.parseInt(barcode.width), Integer.parseInt(barcode.height), Rotation.fromInteger(barcode.rotation));
        }
    }
}
