/*
 * Renders a barcode onto the canvas of a ZebraCardGraphics. Each subclass constructor supplies a
 * ZXing writer, a format and its default encode hints, and this class adds the text settings.
 * drawBarcode encodes the data into a BitMatrix and turns it into black-and-white pixels. It can
 * add a human-readable line above or below the bars, then rotates the bitmap and draws it at x,y.
 * setGraphics must run before drawing, since the paint flags, the Context and the target canvas
 * all come from the object it stores.
 */
package com.zebra.sdk.common.graphics.barcode.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.common.card.graphics.ZebraCardGraphics;
import com.zebra.sdk.common.card.graphics.ZebraGraphics;
import com.zebra.sdk.common.card.graphics.barcode.BarcodeUtil;
import com.zebra.sdk.common.card.graphics.barcode.enumerations.HumanReadablePlacement;
import com.zebra.sdk.common.card.graphics.barcode.enumerations.Rotation;
import com.zebra.sdk.common.card.graphics.utilities.internal.ImageUtils;

import java.util.EnumMap;
import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.common.BitMatrix;

public abstract class BarcodeUtilA implements BarcodeUtil {
    /**
     * Point size for the human-readable line; getPaint scales it through ImageUtils when the
     * graphics has a Context, and otherwise uses it unchanged.
     */
    private float textSize = 8.0f;
    private HumanReadablePlacement placement = HumanReadablePlacement.NONE;
    private boolean displayStopStartChars = false;

    /**
     * Hints passed to every encode call; subclass constructors put their defaults here, and
     * setters overwrite entries by key, so a later put replaces the earlier value.
     */
    protected Map<EncodeHintType, Object> encodingHints = new EnumMap<>(EncodeHintType.class);
    private Typeface typeface = Typeface.DEFAULT;
    protected Writer barcodeWriter;
    protected BarcodeFormat barcodeFormat;
    private ZebraGraphics zebraGraphics;

    /**
     * Canvas taken from the current ZebraCardGraphics together with zebraGraphics in setGraphics;
     * drawBarcode draws the final bitmap onto it.
     */
    private Canvas graphics = null;

    /**
     * Appends an EAN check digit by weighting digits 3 and 1 alternately from the rightmost one.
     * For "1234567", positions 7,5,3,1 sum to 16 and 6,4,2 sum to 12, so 16*3+12=60 and
     * (1000-60)%10 gives 0, producing "12345670". Twelve digits weigh at most 216, so the
     * subtraction stays positive.
     */
    private String addEanChecksum(String str) {
        int oddTotal = 0;
        int evenTotal = 0;
        int strLength = str.length();
        for (int i = strLength - 1; i >= 0; i -= 2) {
            oddTotal += str.charAt(i) - '0';
        }
        for (int i = strLength - 2; i >= 0; i -= 2) {
            evenTotal += str.charAt(i) - '0';
        }
        return str + Integer.toString((1000 - (oddTotal * 3 + evenTotal)) % 10);
    }

    /**
     * Builds only the human-readable text; the data given to the encoder is not changed. Code 39
     * text gets asterisks when start/stop display is on, and EAN text of 7 or 12 digits gets its
     * check digit; other lengths pass through.
     */
    private String formatData(String data) {
        switch (barcodeFormat) {
            case CODE_39:
                if (displayStopStartChars) {
                    data = "*" + data + "*";
                }
                break;
            case EAN_8:
                if (data.length() == 7) {
                    data = addEanChecksum(data);
                }
                break;
            case EAN_13:
                if (data.length() == 12) {
                    data = addEanChecksum(data);
                }
                break;
            default:
                break;
        }
        return data;
    }

    /**
     * Text paint is black in the chosen typeface, centred so drawText's x marks the middle of the
     * line, with anti-aliasing off; the cast requires zebraGraphics to be a ZebraCardGraphics.
     */
    private Paint getPaint(String message) {
        Paint paint = ImageUtils.getPaint(zebraGraphics.getPaintFlags());
        paint.setColor(Color.BLACK);
        paint.setTypeface(typeface);
        Context context = ((ZebraCardGraphics) zebraGraphics).getContext();
        float scaledTextSize = textSize;
        if (context != null) {
            scaledTextSize = ImageUtils.scaleFontSize(context, textSize);
        }
        paint.setTextSize(scaledTextSize);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(false);

        return paint;
    }

    @Override
    public void drawBarcode(String data, int x, int y, int width, int height, Rotation rotation)
            throws ZebraCardException {

        // Holds the most recently created bitmap, which is recycled when drawing ends
        Bitmap bitmap = null;

        try {
            // The sizes used below are read from the returned matrix, not from the width and
            // height arguments.
            BitMatrix bitMatrix = barcodeWriter.encode(data, barcodeFormat, width, height, encodingHints);

            int matrixHeight = bitMatrix.getHeight();
            int matrixWidth = bitMatrix.getWidth();
            int[] rasterData = new int[matrixWidth * matrixHeight];

            int offset;
            // Row-major pixels with set modules black and others white; with a matrix width of
            // 100, column 3 of row 2 lands at index 203.
            for (int row = 0; row < matrixHeight; row++) {
                offset = row * matrixWidth;
                for (int col = 0; col < matrixWidth; col++) {
                    rasterData[offset + col] = bitMatrix.get(col, row) ? Color.BLACK : Color.WHITE;
                }
            }

            Paint paint = null;
            if (placement != HumanReadablePlacement.NONE) {

                String message = formatData(data);
                paint = getPaint(message);
                Paint.FontMetrics metrics = paint.getFontMetrics();
                // Line height is the ascent above the baseline plus the bottom below it, and the
                // bitmap grows by this amount to hold the text.
                int messageHeight = (int) (Math.abs(metrics.ascent) + metrics.bottom);
                float messageBaseline = metrics.top - metrics.ascent;
                int textBottom;
                // offset is reused here as the first bitmap row that receives the barcode pixels.
                if (placement == HumanReadablePlacement.TOP) {
                    // The barcode is drawn below the text line
                    offset = messageHeight;
                    textBottom = messageHeight;
                } else {
                    // The text line begins where the barcode ends
                    offset = 0;
                    textBottom = matrixHeight + messageHeight;
                }
                int bitmapHeight = matrixHeight + messageHeight;

                bitmap = Bitmap.createBitmap(matrixWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                // Filled white first, because setPixels does not cover the text band.
                bitmap.eraseColor(Color.WHITE);
                bitmap.setPixels(rasterData, 0, matrixWidth, 0, offset, matrixWidth, matrixHeight);
                bitmap.setDensity(300);

                Canvas bitmapGraphics = new Canvas(bitmap);
                bitmapGraphics.setDensity(300);
                // Text is centred at half the matrix width; its vertical position is textBottom
                // plus the font's top-minus-ascent difference.
                bitmapGraphics.drawText(message, matrixWidth / 2, textBottom + messageBaseline, (paint));

            } else {
                // Without text, the paint carries only the graphics paint flags and is used for
                // rotating and drawing.
                paint = ImageUtils.getPaint(zebraGraphics.getPaintFlags());
                bitmap = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888);
                bitmap.setPixels(rasterData, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight);
                bitmap.setDensity(300);
            }

            Bitmap tempDataBitmap = bitmap;
            // The empty string is passed with the bitmap's width and height, and the resulting
            // rectangle sizes the rotated bitmap.
            RectF rotatedBounds = ImageUtils.getRotatedStringBounds(graphics, paint, "", x, y,
                    tempDataBitmap.getWidth(), tempDataBitmap.getHeight(), rotation.getValue());
            bitmap = ImageUtils.rotate(tempDataBitmap, (int) rotatedBounds.width(),
                    (int) rotatedBounds.height(), rotation.getValue(), paint);
            // rotate may hand back the same bitmap, so the original is recycled only when a new
            // one replaced it; the finally block then recycles the current one once.
            if (bitmap != tempDataBitmap) {
                tempDataBitmap.recycle();
            }
            graphics.drawBitmap(bitmap, x, y, paint);

        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {
            throw new ZebraCardException(e.getLocalizedMessage(), e);
        } finally {
            // Releases the current bitmap on every path, including failures after it was created.
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Typeface getFont() {
        return typeface;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getMargin() {
        // Reads the margin hint through toString, so any stored number type parses; each subclass
        // constructor sets this hint.
        return Integer.parseInt(encodingHints.get(EncodeHintType.MARGIN).toString());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public float getTextSize() {
        return textSize;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setCharacterSet(String charset) {
        encodingHints.put(EncodeHintType.CHARACTER_SET, charset);
    }

    /**
     * Sets whether the encoder should include the start/stop characters on
     * linear barcodes.
     *
     * @param displayStopStartChars whether to display the start/stop characters.
     */
    public void setDisplayStartStop(boolean displayStopStartChars) {
        this.displayStopStartChars = displayStopStartChars;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setFont(Typeface typeface) {
        this.typeface = typeface;
    }

    /**
     * Sets the graphics object to print this Barcode on.
     *
     * @param graphics the ZebraGraphics object passed in by the client.
     */
    public void setGraphics(ZebraGraphics graphics) {
        this.zebraGraphics = graphics;
        // The cast fails for other ZebraGraphics types, and the canvas is captured now, so drawing
        // goes to the canvas held at this call.
        this.graphics = ((ZebraCardGraphics)zebraGraphics).getCanvas();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setMargin(int quietaZoneSize) {
        // Encoders read this hint on the next drawBarcode, and getMargin parses it back.
        encodingHints.put(EncodeHintType.MARGIN, quietaZoneSize);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setMessagePosition(HumanReadablePlacement placement) {
        this.placement = placement;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }
}
