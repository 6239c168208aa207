package com.zebra.sdk.common.card.graphics.utilities.internal;

import android.graphics.Bitmap;


import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.ByteArrayOutputStream;

/**
 * Basic Utility class to convert image data to bitmap file data.
 * Supports 1 bit-per-pixel (2 colors) and 8 bits-per-pixel (256 colors)
 * bitmaps from byte arrays, and 24 bits-per-pixel bitmaps from Bitmap objects.
 */
public class BitmapUtility {

    /**
     * The byte array containing grayscale data.
     */
    private byte[] bitmap;

    /**
     * The size of the bitmap file in bytes.
     */
    private int bfSize = 0;

    /**
     * The byte offset from the beginning of the file to the bitmap data.
     */
    private int bfOffBits = BITMAPFILEHEADER_SIZE + BITMAPINFOHEADER_SIZE; // (Plus we may possibly have colorPalette)

    /**
     * The width of the bitmap (in pixels).
     */
    private int biWidth = 0;

    /**
     * The height of the bitmap (in pixels).
     */
    private int biHeight = 0;

    /**
     * The size of each pixel in bits.
     */
    private int biBitCount = 1;

    /**
     * The bitmap compression type. (0: no compression)
     */
    private int biCompression = 0;

    /**
     * The size of the pixel data in bytes.
     */
    private int biSizeImage = 0;

    /**
     * The number of colors in this bitmap image.
     */
    private int biClrUsed = 0;

    /**
     * The number of important colors in this bitmap image.
     */
    private int biClrImportant = 0;

    /**
     * The length of a single scan line (aka row) in bytes.
     * It MUST be a multiple of 4 bytes.
     */
    private int scanLineSize = 0;

    /**
     * The file type.
     */
    private static byte[] bfType = { 'B', 'M' };
    /**
     * Reserved header words, written as zero.
     */
    private static int bfReserved1 = 0;
    private static int bfReserved2 = 0;

    /**
     * The length of the header info.
     */
    private static int biSize = 40;

    /**
     * The number of colorplanes.
     */
    private static int biPlanes = 1;

    /**
     * The horizontal resolution [pixels/meter].
     */
    private static int biXPelsPerMeter = 11811;

    /**
     * The vertical resolution [pixels/meter].
     */
    private static int biYPelsPerMeter = 11811;

    // Length of headers in bytes (14 + 40)
    private final static int BITMAPFILEHEADER_SIZE = 14;
    private final static int BITMAPINFOHEADER_SIZE = 40;

    /**
     * The color palette (black and white by default).
     */
    private byte[] colorPalette = { (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0xFF, //black
            (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF }; //white

    /**
     * Initializes the bitmap.
     *
     * @param byteData X*Y byte array containing the input grayscale image.
     * @param width The width of the image (in pixels).
     * @param height The height of the image (in pixels).
     * @param numBitsPerPixel The number of bits per pixel.
     */
    private void convertImage(byte[] byteData, int width, int height, int numBitsPerPixel) {

        // 2 colours for 1 bpp, 256 for 8 bpp.
        int numColors = (int) Math.pow(2, numBitsPerPixel);
        bitmap = byteData;
        this.biWidth = width;
        this.biHeight = height;
        biBitCount = numBitsPerPixel;
        biClrUsed = numColors;
        biClrImportant = numColors;
        biSizeImage = 0;

        // Scan line size must be a multiple of 4 bytes
        scanLineSize = (((biWidth * biBitCount) + 31) / 32) * 4;

        // Rows are padded to 4 bytes. For example, width 10 gives 4 bytes per row at 1 bpp and 12
        // at 8 bpp. At 1 bpp the black and white palette is set.
        if (numBitsPerPixel == 1) {
            // Using a b&w image; use white and black
            bfSize = BITMAPFILEHEADER_SIZE + BITMAPINFOHEADER_SIZE +
                    (numColors * 4) + (((biWidth + 31) / 32) * 4) * biHeight;
            colorPalette = new byte[]{ (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0xFF, //black
                    (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF }; //white
        } else if (numBitsPerPixel == 8) {

            // Generate a grayscale color palette.
            bfSize = BITMAPFILEHEADER_SIZE + BITMAPINFOHEADER_SIZE +
                    (numColors * 4) + (scanLineSize * biHeight);
            // Grey palette: entry i holds blue, green and red all equal to i, followed by 0xFF.
            colorPalette = new byte[numColors * 4];
            int index = 0;

            for (int i = 0; i < numColors; i++) {
                colorPalette[index] = (byte) (i & 0xFF);
                colorPalette[index + 1] = (byte) (i & 0xFF);
                colorPalette[index + 2] = (byte) (i & 0xFF);
                colorPalette[index + 3] = (byte) 0xFF;
                index = index + 4;
            }
        }

        // The pixel data starts after the color palette
        bfOffBits = BITMAPFILEHEADER_SIZE + BITMAPINFOHEADER_SIZE + colorPalette.length;
    }

    /**
     * Converts input image to a bitmap of the correct bits per pixel.
     * @param bpp The bits of color per pixel.
     * @param bitData - Array of the (grayscale) unsigned bitfield image.
     * @param width - Image width.
     * @param height - Image height.
     * @return A bitmap image, converted from the input image.
     * @throws IOException
     */
    private byte[] convertToBpp(int bpp, byte[] bitData, int width, int height) throws IOException {

        // convertImage must run first because both headers read the fields it sets. The write
        // order (file header, info header with palette, pixels) is the BMP layout. Closing this
        // stream does not discard its bytes, so toByteArray after finally still returns them.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // create the bitmap image data, then write everything to
            // the ByteArrayOutputStream.
            convertImage(bitData, width, height, bpp);
            writeBitmapFileHeader(baos);
            writeBitmapInfoHeader(baos);
            writePixelArray(baos);
        } finally {
            IOUtils.closeQuietly(baos);
        }

        return baos.toByteArray();

    }

    /**
     * Converts an integer into a byte array, in little endian format,
     * that is traditionally used in graphics file formats.
     * @param value - The integer to be written into a byte array in little endian format.
     * @return The byte array containing the value in little endian format.
     */
    private static byte[] intToDWord(int value) {
        // Little endian, e.g. 54 gives {54, 0, 0, 0}.
        return new byte[]{
                (byte) (value & 0x00FF),
                (byte) ((value >> 8) & 0x000000FF),
                (byte) ((value >> 16) & 0x000000FF),
                (byte) ((value >> 24) & 0x000000FF)
        };
    }

    /**
     * Convert an integer into a 16-bit byte array,
     * in little endian format that is traditionally
     * used in graphic file formats.
     * @param value - The integer to be written into a byte array in little endian format.
     * @return The byte array containing the value in little endian format.
     */
    private static byte[] intToWord(int value) {
        // Only the low 16 bits are kept.
        return new byte[]{
                (byte) (value & 0x00FF),
                (byte) ((value >> 8) & 0x000000FF)
        };
    }

    /**
     * Write the file header for a BITMAPFILE.
     * @param outputStream The resulting bitmap image file/data.
     * @throws IOException
     */
    private void writeBitmapFileHeader(
            ByteArrayOutputStream outputStream) throws IOException {
        // 2 + 4 + 2 + 2 + 4 = 14 bytes, matching BITMAPFILEHEADER_SIZE.
        outputStream.write(bfType);
        outputStream.write(intToDWord(bfSize));
        outputStream.write(intToWord(bfReserved1));
        outputStream.write(intToWord(bfReserved2));
        outputStream.write(intToDWord(bfOffBits));
    }

    /**
     * Writes the bitmap information header.
     * @param outputStream The resulting bitmap image file/data.
     * @throws IOException
     */
    private void writeBitmapInfoHeader(
            ByteArrayOutputStream outputStream) throws IOException {
        // Twelve fields totalling 40 bytes, matching biSize. A positive height means rows are
        // stored bottom-up, which is why the pixel writers walk y downwards.
        outputStream.write(intToDWord(biSize));
        outputStream.write(intToDWord(biWidth));
        outputStream.write(intToDWord(biHeight));
        outputStream.write(intToWord(biPlanes));
        outputStream.write(intToWord(biBitCount));
        outputStream.write(intToDWord(biCompression));
        outputStream.write(intToDWord(biSizeImage));
        // 11811 pixels per metre is about 300 dots per inch.
        outputStream.write(intToDWord(biXPelsPerMeter));
        outputStream.write(intToDWord(biYPelsPerMeter));
        outputStream.write(intToDWord(biClrUsed));
        outputStream.write(intToDWord(biClrImportant));

        // Will be null for 24bpp
        // Writes the color palette, which consists of
        // 32-bit entries for each color in the bitmap.
        if (colorPalette != null) {
            // The palette follows the info header directly, so pixel data starts at 54 + 8 bytes
            // for 1 bpp and 54 + 1024 for 8 bpp.
            outputStream.write(colorPalette);
        }
    }

    /**
     * Writes the pixels for 24-bpp images.
     * @param outputStream The resulting bitmap image file/data.
     * @throws IOException
     */
    private void writeColorPixelData(Bitmap bitmap, ByteArrayOutputStream outputStream) throws IOException {

        // Rows go from last to first, and each ARGB pixel is written as blue, green, red with
        // alpha dropped. scanLineSize must already be set, and at least width * 3, before this
        // runs. For example, width 10 gives 30 pixel bytes and 2 padding bytes in a 32-byte row.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int totalPixels = width * height;
        int[] pixelsArray = new int[totalPixels];
        int start, end;
        int x, y;
        byte[] pixelBytes;
        byte[] pad;

        // Get all of the pixels of Bitmap
        bitmap.getPixels(pixelsArray, 0, width, 0, 0, width, height);

        // Row padding, filled with 0xFF.
        pad = new byte[scanLineSize - (width * 3)];
        for (int j = 0; j < pad.length; j++) {
            pad[j] = (byte) 0xFF;
        }

        // Write the pixels
        for (y = height; y > 0; y--) {
            start = (y - 1) * width;
            end = y * width;

            for (x = start; x < end; x++) {
                pixelBytes = new byte[]{
                        (byte) ((pixelsArray[x]) & 0xFF),           // Blue
                        (byte) ((pixelsArray[x] & 0xFF00) >> 8),    // Green
                        (byte) ((pixelsArray[x] & 0xFF0000) >> 16)  // Red
                };

                // Write the pixel array
                outputStream.write(pixelBytes);
            }

            // Write a line of padding
            if (pad.length > 0) {
                outputStream.write(pad);
            }
        }
    }

    /**
     * Writes the bitmap pixel array.
     * Note: The pixel(s) are already marked and drawn as byte values.
     * @param outputStream The resulting bitmap image file/data.
     */
    private void writePixelArray(ByteArrayOutputStream outputStream) {
        // Copies whole padded rows, last row first, so byteData must be top-down with scanLineSize
        // bytes per row and at least scanLineSize * biHeight bytes.
        for (int y = biHeight; y > 0; y--) {
            int start = (y - 1) * scanLineSize;
            int end = y * scanLineSize;
            for (int x = start; x < end; x++) {
                outputStream.write((bitmap[x] & 0xFF));
            }
        }
    }

    /**
     * Converts the given byte array containing grayscale pixel data into
     * a 1 bit-per-pixel bitmap.
     *
     * @param byteData A X*Y byte array containing grayscale values.
     * @param width The width of the image.
     * @param height The height of the image.
     * @return A byte array containing the bitmap data with the appropriate header
     * for further decoding by a bitmap parser.
     * @throws IOException
     */
    public byte[] convertTo1Bpp(byte[] byteData, int width, int height) throws IOException {
        return convertToBpp(1, byteData, width, height);
    }

    /**
     * Converts input image to a bitmap of the correct bits per pixel.
     * @param bitmap The full graphics bitmap object to be saved.
     * @param width - Image width.
     * @param height - Image height.
     * @param saveImgPath - Optional path the bitmap file is also written to.
     * @return A bitmap image, converted from the input image.
     * @throws IOException
     */
    public byte[] convertTo24Bpp(Bitmap bitmap, int width, int height, String saveImgPath) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Must define the scanLineByteCount for 24bpp, other methods use the default value defined in convertImage()
        int scanLineByteCount = ((((width * 24) + 31) & ~31) / 8);
        // Bits are rounded up to a multiple of 32 and then turned into bytes. For example, width
        // 10 gives (240 + 31) & ~31 = 256 bits, which is 32 bytes.
        try {
            // Create the bitmap image data from
            // scratch and write everything to the ByteArrayOutputStream.
            scanLineSize = scanLineByteCount;
            bfOffBits = BITMAPFILEHEADER_SIZE + BITMAPINFOHEADER_SIZE;
            bfSize = bfOffBits + (scanLineByteCount * height);
            // The header uses these arguments while the pixels come from the Bitmap's own size, so
            // the two must match.
            biWidth = width;
            biHeight = height;
            biBitCount = 24;
            biClrUsed = 0;
            biClrImportant = 0;
            // With no palette the info header writes no colour table.
            colorPalette = null;
            biSizeImage = scanLineByteCount * height;
            writeBitmapFileHeader(baos);
            writeBitmapInfoHeader(baos);
            writeColorPixelData(bitmap, baos);
        } finally {
            IOUtils.closeQuietly(baos);
        }
        byte[] bmpImageBytes = baos.toByteArray();
        // The file is written only for a non-empty path; the bytes are returned either way.
        if (saveImgPath != null && !saveImgPath.isEmpty()) {
            FileOutputStream fos = new FileOutputStream(saveImgPath);
            try {
                fos.write(bmpImageBytes);
            } finally {
                IOUtils.closeQuietly(fos);
            }
        }
        return bmpImageBytes;
    }

    /**
     * Converts the given byte array containing grayscale pixel data into
     * a 8 bit-per-pixel bitmap.
     *
     * @param bitData A X*Y byte array containing grayscale values.
     * @param width The width of the image.
     * @param height The height of the image.
     * @return A byte array containing the bitmap data with the appropriate header
     * for further decoding by a bitmap parser.
     * @throws IOException
     */
    public byte[] convertTo8Bpp(byte[] bitData, int width, int height) throws IOException {
        return convertToBpp(8, bitData, width, height);
    }

    /**
     * Converts input image to a bitmap of the correct bits per pixel.
     * @param bitmap The full graphics bitmap object to be saved.
     * @param width - Image width.
     * @param height - Image height.
     * @return A bitmap image, converted from the input image.
     * @throws IOException
     */
    public byte[] convertTo24Bpp(Bitmap bitmap, int width, int height) throws IOException {
        return convertTo24Bpp(bitmap, width, height, null);
    }

}
