package com.zebra.sdk.common.card.graphics.utilities.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.zebra.sdk.common.card.enumerations.PrintType;
import com.zebra.sdk.common.card.graphics.containers.ExtractedImages;
import com.zebra.sdk.common.card.graphics.containers.internal.ExtractionThresholds;
import com.zebra.sdk.common.card.graphics.containers.internal.ImageAdjustmentLevels;
import com.zebra.sdk.common.card.graphics.enumerations.ImagePosition;
import com.zebra.sdk.common.card.graphics.enumerations.MonochromeConversion;
import com.zebra.sdk.common.card.graphics.enumerations.PrinterModel;
import com.zebra.sdk.common.card.graphics.enumerations.RotationType;
import com.zebra.sdk.common.card.graphics.enumerations.TextAlignment;
import com.zebra.sdk.common.card.graphics.image.internal.HueSaturation;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Bitmap work behind ZebraCardGraphics and the barcode drawing: paints, rotation and sizing,
 * text placement, colour parsing, and conversion to the BMP data a print job carries (24 bits per
 * pixel for colour, 8 for grey dye, 1 for the monochrome panels).
 */
public class ImageUtils {
    private static final int[][] BAYER_4X4 = {{0, 8, 2, 10}, {12, 4, 14, 6}, {3, 11, 1, 9}, {15, 7, 13, 5}};

    private ImageUtils() {
    }

    /** A paint with the given flags, or anti-aliased and bitmap-filtered when null. */
    public static Paint getPaint(Integer flags) {
        return new Paint(flags != null ? flags : Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    /** Bounds of text drawn at (x, y) after rotating it by degrees around that point. */
    public static RectF getRotatedStringBounds(Canvas canvas, Paint paint, String text, int x, int y, int degrees) {
        FontMetrics metrics = paint.getFontMetrics();
        return rotatedRect(new RectF(x, y, x + paint.measureText(text), y + (metrics.descent - metrics.ascent)), x, y, degrees);
    }

    /** Bounds of a width x height box at (x, y) after rotating it by degrees around that point. */
    public static RectF getRotatedStringBounds(Canvas canvas, Paint paint, String text, int x, int y, int width, float height, int degrees) {
        return rotatedRect(new RectF(x, y, x + width, y + height), x, y, degrees);
    }

    public static Bitmap rotateImage(Bitmap image, int width, int height, RotationType rotationType, Paint paint) {
        if (rotationType == RotationType.RotateNoneFlipNone) {
            return image;
        }
        return rotate(image, width, height, rotationType.getValue(), paint);
    }

    /** The image turned by degrees around its centre, on a new width x height bitmap. */
    public static Bitmap rotate(Bitmap image, int width, int height, int degrees, Paint paint) {
        Bitmap rotated = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        rotated.setDensity(image.getDensity());
        Canvas canvas = new Canvas(rotated);
        canvas.translate(width / 2f, height / 2f);
        canvas.rotate(degrees);
        canvas.drawBitmap(image, -image.getWidth() / 2f, -image.getHeight() / 2f, paint);
        return rotated;
    }

    /** Scales the image to width x height (0 keeps that side), neither side above the maximum. */
    public static Bitmap resizeImage(Bitmap image, int width, int height, int maxWidth, int maxHeight, Paint paint) {
        int w = Math.min(width > 0 ? width : image.getWidth(), maxWidth);
        int h = Math.min(height > 0 ? height : image.getHeight(), maxHeight);
        if (w == image.getWidth() && h == image.getHeight()) {
            return image;
        }
        Bitmap resized = Bitmap.createScaledBitmap(image, w, h, true);
        resized.setDensity(image.getDensity());
        return resized;
    }

    /** Where an image goes on a maxWidth x maxHeight surface. */
    public static Point getImagePositionOffsets(ImagePosition position, Bitmap image, int maxWidth, int maxHeight) {
        if (position == ImagePosition.Center) {
            return new Point((maxWidth - image.getWidth()) / 2, (maxHeight - image.getHeight()) / 2);
        }
        return new Point(0, 0);
    }

    public static int getHorizontalAlignmentOffset(TextAlignment alignment, float boxWidth, float textWidth) {
        if (alignment == TextAlignment.Center) {
            return (int) ((boxWidth - textWidth) / 2);
        } else if (alignment == TextAlignment.Right) {
            return (int) (boxWidth - textWidth);
        }
        return 0;
    }

    /** Baseline of the text inside a box of boxHeight: at the top, centred, or at the bottom. */
    public static int getVerticalAlignmentOffset(TextAlignment alignment, FontMetrics metrics, float boxHeight) {
        if (alignment == TextAlignment.Top) {
            return (int) -metrics.ascent;
        } else if (alignment == TextAlignment.Center) {
            return (int) ((boxHeight - (metrics.descent - metrics.ascent)) / 2 - metrics.ascent);
        }
        return (int) (boxHeight - metrics.descent);
    }

    /** The largest size up to fontSize at which text fits a boxWidth x boxHeight box. */
    public static float resizeText(Paint paint, int boxWidth, int boxHeight, String text, float fontSize) {
        float size = fontSize;
        Paint probe = new Paint(paint);
        while (size > 1) {
            probe.setTextSize(size);
            FontMetrics metrics = probe.getFontMetrics();
            if (probe.measureText(text) <= boxWidth && metrics.descent - metrics.ascent <= boxHeight) {
                break;
            }
            size -= 0.5f;
        }
        return size;
    }

    /** Applies the user's font scale to a font size. */
    public static float scaleFontSize(Context context, float fontSize) {
        return fontSize * context.getResources().getConfiguration().fontScale;
    }

    public static boolean isFontValid(Typeface font) {
        return font != null;
    }

    /** "#RRGGBB", "#AARRGGBB", a colour name, or a decimal or 0x-prefixed number; null if empty. */
    public static Integer colorFromString(String color) {
        if (color == null || color.trim().isEmpty()) {
            return null;
        }
        String value = color.trim();
        if (value.startsWith("#")) {
            return Color.parseColor(value);
        }
        try {
            return integerFromColorString(value);
        } catch (NumberFormatException e) {
            return Color.parseColor(value);
        }
    }

    /** A decimal, 0x-prefixed or #-prefixed number. */
    public static int integerFromColorString(String color) {
        String value = color.trim();
        if (value.startsWith("0x") || value.startsWith("0X")) {
            return (int) Long.parseLong(value.substring(2), 16);
        } else if (value.startsWith("#")) {
            return (int) Long.parseLong(value.substring(1), 16);
        }
        return Integer.parseInt(value);
    }

    public static Bitmap imageDataToImage(byte[] imageData) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);
    }

    /** BMP data of the image for the print type: 24 bpp colour, 8 bpp grey dye, 1 bpp otherwise. */
    public static byte[] convertImageType(Bitmap image, PrintType printType) throws IOException {
        if (printType == PrintType.Color) {
            return new BitmapUtility().convertTo24Bpp(image, image.getWidth(), image.getHeight());
        } else if (printType == PrintType.GrayDye) {
            return toGray8(image);
        }
        return toMono(image, MonochromeConversion.None);
    }

    /**
     * Monochrome data for the monochrome print types, converted as the conversion setting says
     * (threshold, error diffusion or halftone); null for Color, which stays colour.
     */
    public static byte[] applyMonoConversion(Bitmap image, PrinterModel model, PrintType printType, MonochromeConversion conversion) throws IOException {
        if (printType == PrintType.Color) {
            return null;
        } else if (printType == PrintType.GrayDye) {
            return toGray8(image);
        }
        return toMono(image, conversion);
    }

    /** Brightness, contrast, colour scale, gamma and saturation applied to 24 bpp BMP data. */
    public static byte[] applyImageAdjustments(byte[] bmp, ImageAdjustmentLevels levels) {
        if (bmp == null || (levels.brightnessLevel == 0 && levels.contrastLevel == 0 && levels.redLevel == 0
                && levels.greenLevel == 0 && levels.blueLevel == 0 && levels.gammaLevel == 0 && levels.saturationLevel == 0)) {
            return bmp;
        }
        ByteBuffer header = ByteBuffer.wrap(bmp).order(ByteOrder.LITTLE_ENDIAN);
        int offset = header.getInt(10);
        int width = header.getInt(18);
        int height = Math.abs(header.getInt(22));
        int rowSize = ((width * 24 + 31) / 32) * 4;
        byte[] result = bmp.clone();

        double contrast = (259.0 * (levels.contrastLevel + 255)) / (255.0 * (259 - levels.contrastLevel));
        double gamma = levels.gammaLevel >= 0 ? 1 + levels.gammaLevel / 25.0 : 1 / (1 - levels.gammaLevel / 25.0);
        // BMP pixels are blue, green, red.
        float[] scale = {levels.blueLevel, levels.greenLevel, levels.redLevel};
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int p = offset + y * rowSize + x * 3;
                for (int c = 0; c < 3; c++) {
                    double v = result[p + c] & 0xFF;
                    v = v + levels.brightnessLevel;
                    v = contrast * (v - 128) + 128;
                    v = v * (1 + scale[c] / 100.0);
                    v = 255 * Math.pow(clamp(v) / 255.0, 1 / gamma);
                    result[p + c] = (byte) clamp(v);
                }
            }
        }

        if (levels.saturationLevel != 0) {
            byte[] pixels = new byte[rowSize * height];
            System.arraycopy(result, offset, pixels, 0, Math.min(pixels.length, result.length - offset));
            HueSaturation hueSaturation = new HueSaturation();
            hueSaturation.hs.saturation[0] = levels.saturationLevel * 4;
            hueSaturation.hue_saturation_calculate_transfers();
            pixels = hueSaturation.hue_saturation(width, height, 3, rowSize, pixels);
            System.arraycopy(pixels, 0, result, offset, Math.min(pixels.length, result.length - offset));
        }
        return result;
    }

    /** Red, green and blue bytes of each pixel, rows top to bottom. */
    public static byte[] convertToRGB(byte[] imageData) {
        Bitmap image = imageDataToImage(imageData);
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] rgb = new byte[pixels.length * 3];
        for (int i = 0; i < pixels.length; i++) {
            rgb[i * 3] = (byte) Color.red(pixels[i]);
            rgb[i * 3 + 1] = (byte) Color.green(pixels[i]);
            rgb[i * 3 + 2] = (byte) Color.blue(pixels[i]);
        }
        image.recycle();
        return rgb;
    }

    public static byte[] cropImage(byte[] imageData, int x, int y, int width, int height, PrintType printType) throws IOException {
        Bitmap image = imageDataToImage(imageData);
        Bitmap cropped = Bitmap.createBitmap(image, x, y, width, height);
        try {
            return convertImageType(cropped, printType);
        } finally {
            cropped.recycle();
            image.recycle();
        }
    }

    /** The part of a colour image a half-panel ribbon covers: its first maxWidth columns. */
    public static byte[] extractHalfPanelImageData(byte[] imageData, int maxWidth) throws IOException {
        Bitmap image = imageDataToImage(imageData);
        Bitmap half = Bitmap.createBitmap(image, 0, 0, Math.min(maxWidth, image.getWidth()), image.getHeight());
        try {
            return convertImageType(half, PrintType.Color);
        } finally {
            half.recycle();
            image.recycle();
        }
    }

    /**
     * Splits black from colour: a pixel whose channels are all at most lower, or all at most
     * upper and within tolerance of each other, goes to the 1 bpp black image and becomes white
     * in the 24 bpp colour image.
     */
    public static ExtractedImages extractMonoData(ExtractionThresholds thresholds, Bitmap image) throws IOException {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        boolean[] black = new boolean[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int r = Color.red(pixels[i]);
            int g = Color.green(pixels[i]);
            int b = Color.blue(pixels[i]);
            int max = Math.max(r, Math.max(g, b));
            int min = Math.min(r, Math.min(g, b));
            black[i] = max <= thresholds.lower || (max <= thresholds.upper && max - min <= thresholds.tolerance);
            if (black[i]) {
                pixels[i] = Color.WHITE;
            }
        }
        Bitmap color = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        ExtractedImages result = new ExtractedImages();
        result.colorImageData = new BitmapUtility().convertTo24Bpp(color, width, height);
        result.monoImageData = new BitmapUtility().convertTo1Bpp(packBits(black, width, height), width, height);
        color.recycle();
        return result;
    }

    private static RectF rotatedRect(RectF rect, int x, int y, int degrees) {
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees, x, y);
        matrix.mapRect(rect);
        return rect;
    }

    private static int[] luminance(Bitmap image) {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            // Transparent pixels count as white, the card colour.
            int a = Color.alpha(c);
            int gray = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
            pixels[i] = (gray * a + 255 * (255 - a)) / 255;
        }
        return pixels;
    }

    private static byte[] toGray8(Bitmap image) throws IOException {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] gray = luminance(image);
        int rowSize = ((width * 8 + 31) / 32) * 4;
        byte[] data = new byte[rowSize * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                data[y * rowSize + x] = (byte) gray[y * width + x];
            }
        }
        return new BitmapUtility().convertTo8Bpp(data, width, height);
    }

    private static byte[] toMono(Bitmap image, MonochromeConversion conversion) throws IOException {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] gray = luminance(image);
        boolean[] black = new boolean[gray.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * width + x;
                if (conversion == MonochromeConversion.Diffusion) {
                    // Floyd-Steinberg: the rounding error spreads to the unvisited neighbours.
                    black[i] = gray[i] < 128;
                    int error = gray[i] - (black[i] ? 0 : 255);
                    if (x + 1 < width) gray[i + 1] += error * 7 / 16;
                    if (y + 1 < height) {
                        if (x > 0) gray[i + width - 1] += error * 3 / 16;
                        gray[i + width] += error * 5 / 16;
                        if (x + 1 < width) gray[i + width + 1] += error / 16;
                    }
                } else if (conversion == MonochromeConversion.HalfTone) {
                    black[i] = gray[i] < (BAYER_4X4[y % 4][x % 4] * 16 + 8);
                } else {
                    black[i] = gray[i] < 128;
                }
            }
        }
        return new BitmapUtility().convertTo1Bpp(packBits(black, width, height), width, height);
    }

    /** 1 bpp rows, most significant bit first, padded to 4 bytes; palette 0 is black, 1 white. */
    private static byte[] packBits(boolean[] black, int width, int height) {
        int rowSize = ((width + 31) / 32) * 4;
        byte[] data = new byte[rowSize * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (!black[y * width + x]) {
                    data[y * rowSize + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return data;
    }

    private static double clamp(double value) {
        return Math.max(0, Math.min(255, value));
    }
}
