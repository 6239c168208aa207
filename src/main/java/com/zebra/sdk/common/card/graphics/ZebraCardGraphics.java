/*
 * Provides an Android drawing surface for card printing. initialize sizes a bitmap from the
 * printer model, orientation and optional caller limits, the draw methods paint shapes, text and
 * images onto it through one shared Canvas, and createImage turns the surface into printer image
 * data with monochrome conversion or colour adjustments. The bitmap, canvas, size limits, print
 * type, font, paint flags and adjustment levels are instance state shared by these methods.
 * initialize, or clear after it, must run before any draw call or createImage, and close releases
 * the bitmap. Byte-array helpers such as rotate, crop, extract and format conversion do not touch
 * the surface and delegate pixel work to ImageUtils, though some read the current print type or
 * model.
 */
package com.zebra.sdk.common.card.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.zebra.sdk.common.card.enumerations.OrientationType;
import com.zebra.sdk.common.card.enumerations.PrintType;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.common.card.graphics.containers.ExtractedImages;
import com.zebra.sdk.common.card.graphics.containers.internal.ExtractionThresholds;
import com.zebra.sdk.common.card.graphics.containers.internal.ImageAdjustmentLevels;
import com.zebra.sdk.common.card.graphics.enumerations.ImagePosition;
import com.zebra.sdk.common.card.graphics.enumerations.MonochromeConversion;
import com.zebra.sdk.common.card.graphics.enumerations.PrinterModel;
import com.zebra.sdk.common.card.graphics.enumerations.RotationType;
import com.zebra.sdk.common.card.graphics.enumerations.TextAlignment;
import com.zebra.sdk.common.card.graphics.enumerations.internal.ImageAdjustType;
import com.zebra.sdk.common.card.graphics.utilities.internal.ImageUtils;
import com.zebra.sdk.common.card.graphics.utilities.internal.Utilities;
import com.zebra.sdk.common.card.printer.ZebraCardPrinter;
import com.zebra.sdk.settings.SettingsException;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;

/**
 * Concrete class implementing {@link ZebraGraphics} for the card printers.
 *
 */
public class ZebraCardGraphics implements ZebraGraphics, Cloneable {

    /**
     * Inclusive opacity range accepted by both drawImage overloads that take an opacity; values
     * outside it throw before anything is decoded.
     */
    private static final float  MIN_OPACITY                 = 0.0f;
    private static final float  MAX_OPACITY                 = 100.0f;
    /**
     * Inclusive range shared by the brightness, contrast, gamma, saturation and colour-scale
     * setters.
     */
    private static final int    MIN_IMAGE_ADJUSMENT_VALUE   = -25;
    private static final int    MAX_IMAGE_ADJUSMENT_VALUE   = 25;
    /**
     * Fixed size handed to ImageUtils.extractHalfPanelImageData for the models accepted by
     * extractHalfPanelImageData.
     */
    private static final int    MAX_ZXP7_HALF_PANEL_SIZE    = 452;

    /**
     * Canvas drawing into image; null until initializeGraphics runs and again after close, so draw
     * calls made then throw NullPointerException.
     */
    private Canvas              graphics                    = null;
    /**
     * Backing bitmap of the surface, sized MAX_WIDTH by MAX_HEIGHT when created; createImage
     * replaces it with a fresh bitmap.
     */
    private Bitmap              image                       = null;
    /**
     * Model used when no printer is given or its model string is not recognised; it selects the
     * size limits and the half-panel handling.
     */
    private PrinterModel        printerModel                = PrinterModel.ZXPSeries7;
    private PrintType           printType                   = PrintType.Color;
    private OrientationType     orientation                 = OrientationType.Landscape;
    /**
     * Background painted over each new surface bitmap; initialize only replaces it when a non-null
     * colour is passed.
     */
    private Integer             fillColor                   = Color.WHITE;
    /**
     * Current surface size in pixels, not constants: setMaxWidthAndHeight rewrites both from the
     * model and orientation and may lower them to the caller's limits.
     */
    private int                 MAX_WIDTH                   = 1006;
    private int                 MAX_HEIGHT                  = 640;
    /**
     * Adjustment levels applied by createImage for colour output; the setters write converted or
     * raw values into this object.
     */
    private ImageAdjustmentLevels imgAdjLevels              = new ImageAdjustmentLevels();
    private MonochromeConversion monoConversionType         = MonochromeConversion.None;

    private Typeface            userFont                    = null;
    private Typeface            defaultFont                 = null;
    /**
     * Flags handed to ImageUtils.getPaint for image and text drawing; null asks getPaint for its
     * defaults. Shape methods always pass null instead.
     */
    private Integer             paintFlags                  = null;
    /**
     * Used only to scale font sizes; stays null, and sizes are used as given, until initialize is
     * called with a non-null context.
     */
    private Context             context                     = null;

    /**
     * Constructor
     * @param printer A printer instance
     * @exception ZebraCardException if the graphics could not be attached to the printer
     */
    public ZebraCardGraphics(ZebraCardPrinter printer) throws ZebraCardException {
        // With a null printer no model is detected and nothing is attached, so the object keeps
        // the default model until setPrinterModel is called.
        if (printer != null) {
            try {
                setPrinterModel(printer);
                // Object.clone is shallow: the printer gets a copy whose surface fields are still
                // null, but it shares this object's ImageAdjustmentLevels instance until either
                // side replaces it.
                printer.setGraphics((ZebraGraphicsI) this.clone());
            }
            catch (CloneNotSupportedException e) {
                // Both failures, cloning and reading printer settings, surface as
                // ZebraCardException carrying the original cause.
                throw new ZebraCardException(e.getLocalizedMessage(), e);
            }
            catch (SettingsException e) {
                throw new ZebraCardException(e.getLocalizedMessage(), e);
            }
        }
    }

    private void initializeFont() {
        // The typeface of the paint returned by getPaint(null) becomes defaultFont, the fallback
        // the text methods use whenever userFont is null.
        Paint paint = ImageUtils.getPaint(null);

        defaultFont = paint.getTypeface();
        // Initialize the user font. They must always select a valid font. If not they receive an error message.
        userFont = defaultFont;
    }

    /**
     * Used to reset all optional class attributes to their default state.
     */
    private void resetUserVars() {
        // Only adjustments, monochrome mode, font and paint flags are reset; fill colour,
        // orientation, print type, context and surface size are left as they are.
        imgAdjLevels = new ImageAdjustmentLevels();
        monoConversionType = MonochromeConversion.None;
        initializeFont();
        paintFlags = null;
    }

    /**
     * Used to limit maximum allowed surface pixel width/height.
     * maxWidth/maxHeight are the values sent in by the user; MAX_WIDTH/MAX_HEIGHT start at the printer's max width/height.
     */
    private void setMaxWidthAndHeight(int maxWidth, int maxHeight) {
        // The switch restores the full model size on every call, so an earlier caller limit does
        // not carry over; a model with no case here keeps the previous values.
        switch(printerModel) {
            //Set landscape and portrait values for the card printers
            case ZXPSeries9:
                if (orientation == OrientationType.Landscape) {
                    MAX_WIDTH = 1024;
                    MAX_HEIGHT = 648;
                } else {
                    MAX_WIDTH = 648;
                    MAX_HEIGHT = 1024;
                }
                break;
            case ZXPSeries8:
                if (orientation == OrientationType.Landscape) {
                    MAX_WIDTH = 1024;
                    MAX_HEIGHT = 648;
                } else {
                    MAX_WIDTH = 648;
                    MAX_HEIGHT = 1024;
                }
                break;
            case ZXPSeries7:
            case ZC100:
            case ZC300:
                if (orientation == OrientationType.Landscape) {
                    MAX_WIDTH = 1006;
                    MAX_HEIGHT = 640;
                } else {
                    MAX_WIDTH = 640;
                    MAX_HEIGHT = 1006;
                }
                break;

            case ZXPSeries3:
            case ZXPSeries1:
                if (orientation == OrientationType.Landscape) {
                    MAX_WIDTH = 1024;
                    MAX_HEIGHT = 640;
                } else {
                    MAX_WIDTH = 640;
                    MAX_HEIGHT = 1024;
                }
                break;


        }

        //set max width and height if user has specified the width and height
        if (maxWidth > 0 && maxWidth <= MAX_WIDTH) {
            MAX_WIDTH = maxWidth;
        }

        if (maxHeight > 0 && maxHeight <= MAX_HEIGHT) {
            MAX_HEIGHT = maxHeight;
        }
    }

    /**
     * @see ZebraGraphics#clear()
     */
    @Override
    public void clear() {
        // Recycles the old bitmap before a new one is created at the current size and fill colour,
        // so previous drawings are discarded.
        if (image != null) {
            image.recycle();
            image = null;
        }
        graphics = null;

        // initializeGraphics needs MAX_WIDTH, MAX_HEIGHT and fillColor from a prior initialize;
        // before that it builds a surface at the default 1006x640 with a white fill.
        initializeGraphics();
        resetUserVars();
    }

    /**
     * Clones the card graphics
     * @exception CloneNotSupportedException
     * @return Cloned card graphics object
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // A shallow field copy: the Canvas, Bitmap, Typeface and ImageAdjustmentLevels references
        // are shared with the copy.
        return super.clone();
    }

    /**
     * @see ZebraGraphics#close()
     */
    @Override
    public void close() {
        // After close, draw calls and createImage fail until initialize or clear builds a new
        // surface.
        if (image != null) {
            image.recycle();
            image = null;
        }

        if (graphics != null) {
            graphics = null;
        }
    }

    /**
     * @see ZebraGraphics#convertImageToRGB(byte[])
     */
    @Override
    public byte[] convertImageToRGB(byte[] imageData) {
        // Pure conversion on the given bytes; the surface and print settings are not involved.
        return ImageUtils.convertToRGB(imageData);
    }

    /**
     * @see ZebraGraphics#createImage()
     */
    @Override
    public ZebraCardImageI createImage() throws IOException {
        ZebraCardImage cardImage = null;
        byte[] convertedImage = null;
        Bitmap temp = null;
        try {
            // Snapshots the current surface into temp at its own size; image is null before
            // initialize, which makes this line throw.
            temp = Bitmap.createBitmap(image.getWidth(), image.getHeight(), image.getConfig());
            temp.setDensity(300);
            Canvas canvas = new Canvas(temp);
            Paint paint = ImageUtils.getPaint(paintFlags);
            canvas.drawBitmap(image, null, new Rect(0, 0, temp.getWidth(), temp.getHeight()), paint);
            // The surface is rebuilt at the current MAX_WIDTH and MAX_HEIGHT. If initialize
            // changed the size after drawing, the old content keeps its size at the top-left
            // corner of the new surface.
            image = Bitmap.createBitmap(MAX_WIDTH, MAX_HEIGHT, Bitmap.Config.ARGB_8888);
            image.setDensity(300);

            graphics = new Canvas(image);
            graphics.drawColor(fillColor);

            // Copy the previous content onto the new surface at its original size
            Rect dest = new Rect(0, 0, temp.getWidth(), temp.getHeight());

            graphics.drawBitmap(temp, null, dest, paint);
            // Convert Bitmap image to array of bytes
            convertedImage = ImageUtils.applyMonoConversion(image, printerModel, printType, monoConversionType);
            byte[] adjustedImage = null;
            // Colour adjustments are computed only for colour print type, using temp converted
            // with the same print type.
            if (printType == PrintType.Color) {
                byte[] imageData = ImageUtils.convertImageType(temp, printType);
                adjustedImage = ImageUtils.applyImageAdjustments(imageData, imgAdjLevels);
            }

            // The monochrome result wins when it is non-null; otherwise the adjusted colour data
            // is used, which is null when print type is not Color.
            cardImage = new ZebraCardImage(convertedImage == null ? adjustedImage : convertedImage);
        }
        finally {
            if (temp != null) {
                temp.recycle();
                temp = null;
            }
        }

        return cardImage;
    }

    /**
     * @see ZebraGraphics#cropImage(byte[], int, int, int, int)
     */
    @Override
    public byte[] cropImage(byte[] imageData, int x, int y, int width, int height) throws IOException {
        // Output is encoded for the current print type; the surface is not involved.
        return ImageUtils.cropImage(imageData, x, y, width, height, printType);
    }

    /**
     * @see ZebraGraphics#drawEllipse(int, int, int, int, int, Integer, Integer)
     */
    @Override
    public void drawEllipse(int x, int y, int width, int height, int lineWidth, Integer lineColor, Integer fillColor) {
        // Draws onto the surface; the fill is painted first so that the outline, when given, lies
        // over the fill's edge.
        RectF rect = null;
        float xValue = x;
        float yValue = y;

        Paint paint = ImageUtils.getPaint(null);

        if (lineColor != null) {
            // With an outline the box is moved right and down by half the line width, using
            // integer division here, so lineWidth 5 shifts by 2 and the stroke's outer edge starts
            // near x instead of 2.5 pixels before it.
            xValue += lineWidth / 2;
            yValue += lineWidth / 2;
        }

        rect = new RectF(xValue, yValue, xValue + width, yValue + height);

        if (fillColor != null) {
            paint.setColor(fillColor);
            paint.setStyle(Paint.Style.FILL);

            graphics.drawOval(rect, paint);
        }

        if (lineColor != null) {
            paint.setColor(lineColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(lineWidth);

            graphics.drawOval(rect, paint);
        }
    }

    /**
     * @see ZebraGraphics#drawImage(byte[], int, int, int, int, float,
     * RotationType)
     */
    @Override
    public void drawImage(byte[] image, int x, int y, int width, int height, float opacity, RotationType rotationType) {
        Bitmap img = null;

        // Opacity is accepted from 0 to 100 inclusive. Outside that range
        // IllegalArgumentException is thrown and nothing is drawn.
        if (opacity < MIN_OPACITY || opacity > MAX_OPACITY) {
            throw new IllegalArgumentException(String.format("Opacity value out of range: %d to %d.", (int) MIN_OPACITY, (int) MAX_OPACITY));
        }

        try {
            Paint paint = ImageUtils.getPaint(paintFlags);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inDither = false;
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;

            // BitmapFactory returns null for undecodable bytes, so bad image data fails at the
            // next line with NullPointerException; null bytes fail on image.length.
            img = BitmapFactory.decodeByteArray(image, 0, image.length, opts);
            img.setDensity(300);

            // Measuring an empty string with the image's size and rotation yields the box the
            // image occupies after rotation, e.g. 200x100 at 90 degrees becomes 100x200.
            RectF bounds = ImageUtils.getRotatedStringBounds(graphics, paint, "", x, y, img.getWidth(), img.getHeight(),
                    rotationType.getValue());

            //Bounds should account for rotation. Flipping width and height depending on rotation angle.
            img = ImageUtils.rotateImage(img, (int) bounds.width(), (int) bounds.height(), rotationType, paint);
            // Scaling to the requested size happens after rotation, with the surface size passed
            // as a limit.
            img = ImageUtils.resizeImage(img, width, height, MAX_WIDTH, MAX_HEIGHT, paint);

            // The 0 to 100 opacity is converted by Utilities.convertValue into the paint alpha
            // used only for this bitmap.
            paint.setAlpha((int) Utilities.convertValue(ImageAdjustType.Opacity, opacity));
            graphics.drawBitmap(img, x, y, paint);
        }
        finally {
            if (img != null) {
                img.recycle();
                img = null;
            }
        }
    }

    /**
     * @see ZebraGraphics#drawLine(PointF, PointF, float, int)
     */
    @Override
    public void drawLine(PointF startPoint, PointF endPoint, float lineWidth, int lineColor) {
        Paint paint = ImageUtils.getPaint(null);

        paint.setColor(lineColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineWidth);

        // Both endpoints move by half the line width on both axes. With width 4, a line from (0,0)
        // to (100,0) is drawn from (2,2) to (102,2), so the stroke covers y 0 to 4.
        graphics.drawLine(startPoint.x + (lineWidth / 2), startPoint.y + (lineWidth / 2), endPoint.x + (lineWidth / 2),
                endPoint.y + (lineWidth / 2), paint);
    }

    /**
     * @see ZebraGraphics#drawRectangle(int, int, int, int, float, Integer,
     * Integer)
     */
    @Override
    public void drawRectangle(int x, int y, int width, int height, float lineWidth, Integer lineColor, Integer fillColor) {
        RectF rect = null;
        float xValue = x;
        float yValue = y;

        Paint paint = ImageUtils.getPaint(null);

        if (lineColor != null) {
            // Shifting by half the line width keeps the stroke's outer top-left edge at x and y:
            // x=10, width=100, lineWidth 4 gives a rect from 12 to 112 and a stroke from 10 to
            // 114.
            xValue += lineWidth / 2;
            yValue += lineWidth / 2;
        }

        rect = new RectF(xValue, yValue, xValue + width, yValue + height);

        if (fillColor != null) {
            paint.setColor(fillColor);
            paint.setStyle(Paint.Style.FILL);

            graphics.drawRect(rect, paint);
        }

        if (lineColor != null) {
            paint.setColor(lineColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(lineWidth);

            graphics.drawRect(rect, paint);
        }
    }

    /**
     * @see ZebraGraphics#drawRoundedRectangle(int, int, int, int, float, float, Integer, Integer)
     */
    @Override
    public void drawRoundedRectangle(int x, int y, int width, int height, float cornerArcRadius, float lineWidth, Integer lineColor,
            Integer fillColor) {
        RectF rect = null;
        float xValue = x;
        float yValue = y;

        Paint paint = ImageUtils.getPaint(null);

        if (lineColor != null) {
            xValue += (lineWidth / 2);
            yValue += (lineWidth / 2);
        }

        rect = new RectF(xValue, yValue, xValue + width, yValue + height);

        if (fillColor != null) {
            paint.setColor(fillColor);
            paint.setStyle(Paint.Style.FILL);

            // Canvas receives twice cornerArcRadius as the corner radii, so 10 gives corners of
            // radius 20.
            graphics.drawRoundRect(rect, cornerArcRadius * 2, cornerArcRadius * 2, paint);
        }

        if (lineColor != null) {
            paint.setColor(lineColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(lineWidth);

            graphics.drawRoundRect(rect, cornerArcRadius * 2, cornerArcRadius * 2, paint);
        }
    }

    /**
     * @see ZebraGraphics#drawText(String, int, int, int, int, int,
     * TextAlignment, TextAlignment, float, int)
     */
    @Override
    public void drawText(String text, int x, int y, int width, int height, int horizontalRotation, TextAlignment hAlign,
            TextAlignment vAlign, float fontSize, int color) {
        // Forwards with auto-resize off, so text that does not fit the box throws instead of
        // shrinking.
        drawText(text, x, y, width, height, horizontalRotation, hAlign, vAlign, fontSize, color, false);
    }

    /**
     * @see ZebraGraphics#drawText(String, int, int, int, int, int,
     * float, int)
     */
    @Override
    public void drawText(String text, int x, int y, int width, int height, int horizontalRotation, float fontSize, int color) {
        // Forwards with auto-resize off and Left/Top alignment through the next overload.
        drawText(text, x, y, width, height, horizontalRotation, fontSize, color, false);
    }

    /**
     * @see ZebraGraphics#drawText(String, int, int, int, int, int,
     * float, int, boolean)
     */
    @Override
    public void drawText(String text, int x, int y, int width, int height, int horizontalRotation, float fontSize, int color, boolean enableAutoResize) {
        // Alignment is fixed to Left and Top; everything else goes to the full drawText overload.
        drawText(text, x, y, width, height, horizontalRotation, TextAlignment.Left, TextAlignment.Top, fontSize, color, enableAutoResize);
    }

    /**
     * @see ZebraGraphics#drawText(String, int, int, float, int)
     */
    @Override
    public void drawText(String text, int x, int y, float fontSize, int color) {
        // A width of 0 is forwarded to the next overload as its width argument.
        drawText(text, x, y, 0, fontSize, color);
    }

    /**
     * @see ZebraGraphics#drawText(String, int, int, int, float, int)
     */
    @Override
    public void drawText(String text, int x, int y, int width, float fontSize, int color) {

        Paint paint = ImageUtils.getPaint(paintFlags);
        paint.setColor(color);
        paint.setTypeface(userFont == null ? defaultFont : userFont);

        // Font size is scaled through the context when one was given to initialize, otherwise used
        // as passed.
        paint.setTextSize(context != null ? ImageUtils.scaleFontSize(context, fontSize) : fontSize);

        // Usually, calculating the width of the text horizontally would be
        // precise.
        // This is however done here to determine if the text if being draw in
        // portrait.
        float w1 = paint.measureText(text);

        // The bounds of the string, as it will appear in the canvas
        RectF bounds = ImageUtils.getRotatedStringBounds(graphics, paint, text, x, y, width);
        // The measured extent is truncated to whole pixels before being used as the box size.
        int w2 = (int) bounds.width();
        int h2 = (int) bounds.height();

        // If portrait, swap width and height since bounding box measures
        // surrounding
        // box after text rotated.
        int temp = 0;
        // When the rotated bounds differ in width from the plain text width, the text is taken to
        // be drawn sideways and the two sides are swapped back.
        if (w1 != bounds.width()) {
            temp = w2;
            w2 = h2;
            h2 = temp;
        }

        // Forwards the measured size as the box, with Left/Top alignment and auto-resize off
        // through the 8-argument overload.
        drawText(text, x, y, w2, h2, width, fontSize, color);
    }

    /**
     * @see ZebraGraphics#extractBlackImageData(byte[], int, int, int)
     */
    @Override
    public ExtractedImages extractBlackImageData(byte[] imageData, int lowerThreshold, int upperThreshold, int toleranceThreshold)
            throws IOException {
        // Works only on the given bytes; the surface is untouched.
        ExtractedImages result = null;
        // This local shadows the image field, so the recycle in finally frees only the decoded
        // input and never the surface bitmap.
        Bitmap image = null;

        // Null data throws IllegalArgumentException. The thresholds are checked before the header
        // is read.
        if (imageData != null) {
            try {
                // All three thresholds are checked, through Utilities, before the header is read
                // or anything is decoded.
                Utilities.throwExceptionForInvalidThreshold(lowerThreshold);
                Utilities.throwExceptionForInvalidThreshold(upperThreshold);
                Utilities.throwExceptionForInvalidThreshold(toleranceThreshold);
    
                ByteBuffer buffer = ByteBuffer.wrap(imageData);
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                // In the BMP header, offset 28 holds the bits-per-pixel field as a little-endian
                // short; input shorter than 30 bytes makes getShort throw
                // IndexOutOfBoundsException.
                int bmpDepth = buffer.getShort(28);
    
                // Only 24-bit images are accepted; any other depth throws
                // IllegalArgumentException.
                if (bmpDepth == 24) {
    
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inDither = false;
                    opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
    
                    image = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, opts);
                    image.setDensity(300);
    
                    ExtractionThresholds thresholds = new ExtractionThresholds(lowerThreshold, upperThreshold, toleranceThreshold);
    
                    // The decoded pixels and the three thresholds are handed to ImageUtils, which
                    // builds the ExtractedImages result.
                    result = ImageUtils.extractMonoData(thresholds, image);
    
                } else {
                    throw new IllegalArgumentException("Invalid image format.");
                }
            }
            finally {
                if (image != null) {
                    image.recycle();
                    image = null;
                }
            }
        } else {
            throw new IllegalArgumentException("Invalid [imageData] value");
        }

        return result;
    }

    /**
     * @see ZebraGraphics#extractHalfPanelImageData(byte[])
     */
    @Override
    public byte[] extractHalfPanelImageData(byte[] imageData) throws IOException {

        byte[] result = null;

        // Data is checked before the model, so null or empty data throws even for an unsupported
        // model.
        if (imageData != null && imageData.length != 0) {
            // Only these models are handled; others throw IllegalArgumentException, as does null
            // or empty data.
            switch (printerModel) {
                case ZC100:
                case ZC300:
                case ZXPSeries7:
                    result = ImageUtils.extractHalfPanelImageData(imageData, MAX_ZXP7_HALF_PANEL_SIZE);
                    break;
                default:
                    throw new IllegalArgumentException("Invalid printer model, ZMotif Series 7 and ZC Series printers only.");
            }
        } else {
            throw new IllegalArgumentException("Invalid [imageData] value");
        }

        return result;
    }

    /**
     * Returns the live canvas; drawing on it changes the surface directly. It is null before
     * initialize and after close.
     */
    public Canvas getCanvas() {
        return graphics;
    }

    public Context getContext() {
        return context;
    }

    /**
     * @see ZebraGraphics#getFont()
     */
    @Override
    public Typeface getFont() {
        return userFont;
    }

    /**
     * @see ZebraGraphics#getPaintFlags()
     */
    @Override
    public Integer getPaintFlags() {
        return paintFlags;
    }

    public PrintType getPrintType() {
        return printType;
    }

    public PrinterModel getPrinterModel() {
        return printerModel;
    }

    /**
     * @see ZebraGraphics#imageDataToImage(byte[])
     */
    @Override
    public Bitmap imageDataToImage(byte[] imageData) {
        Bitmap image = null;

        // Null or empty data throws IllegalArgumentException.
        if (imageData != null && imageData.length > 0) {
            // Decoding is done entirely by ImageUtils; the surface is not used.
            image = ImageUtils.imageDataToImage(imageData);
        } else {
            throw new IllegalArgumentException("Invalid [imageData] value");
        }

        return image;
    }

    /**
     * @see ZebraGraphics#imageToImageData(Bitmap)
     */
    @Override
    public byte[] imageToImageData(Bitmap image) throws IOException {
        byte[] result = null;

        if (image != null) {
            // Output is encoded according to the current print type.
            result = ImageUtils.convertImageType(image, printType);
        } else {
            throw new IllegalArgumentException("Invalid [image] value");
        }

        return result;
    }

    /**
     * @see ZebraGraphics#initialize(int, int, OrientationType, PrintType,
     * Integer)
     */
    @Override
    public void initialize(int maxWidth, int maxHeight, OrientationType orientation, PrintType printType, Integer color) {
        // Reuses whatever context a previous initialize stored, which is null unless one was given
        // before.
        initialize(context, maxWidth, maxHeight, orientation, printType, color);
    }

    @Override
    public void initialize(Context context , int maxWidth, int maxHeight, OrientationType orientation, PrintType printType, Integer color) {
        // The context is replaced even with null, which turns off font scaling for later text
        // calls.
        this.context = context;

        this.orientation = orientation;
        this.printType = printType;
        // A null colour keeps the previous fill colour, white by default.
        if (color != null) {
            fillColor = color;
        }

        // Order matters: orientation and model must be set before the size is computed, and the
        // size and fill colour before the bitmap is created.
        setMaxWidthAndHeight(maxWidth, maxHeight);
        initializeGraphics();
        initializeFont();
    }

    /**
     * Initializes/re-initializes the canvas and creates a bitmap for the overlay content.
     */
    public void initializeGraphics() {
        // Creates the bitmap at the current size limits and paints it with fillColor, so every new
        // surface starts as a solid background.
        image = Bitmap.createBitmap(MAX_WIDTH, MAX_HEIGHT, Bitmap.Config.ARGB_8888);
        graphics = new Canvas(image);
        graphics.setDensity(300);
        graphics.drawColor(fillColor);
    }

    /**
     * @see ZebraGraphics#monochromeConversionType(MonochromeConversion)
     */
    @Override
    public void monochromeConversionType(MonochromeConversion monochromeSetting) {
        // Stored only; it takes effect when createImage runs the monochrome conversion.
        monoConversionType = monochromeSetting;
    }

    /**
     * @see ZebraGraphics#rotateImage(byte[], RotationType)
     */
    @Override
    public byte[] rotateImage(byte[] image, RotationType rotationType) throws IOException {
        // Zero width and height tell the full overload to keep the decoded image's own size.
        return rotateImage(image, 0, 0, rotationType);
    }

    /**
     * @see ZebraGraphics#rotateImage(byte[], int, int, RotationType)
     */
    @Override
    public byte[] rotateImage(byte[] imageData, int width, int height, RotationType rotationType) throws IOException {

        Bitmap image = null;
        Bitmap result = null;
        try {
            // Decoding goes through ImageUtils; the surface is not touched.
            image = ImageUtils.imageDataToImage(imageData);
            image.setDensity(300);

            // A zero width or height falls back to the image's own dimension, so only the other
            // one can be overridden.
            if (width == 0) {
                width = image.getWidth();
            }

            if (height == 0) {
                height = image.getHeight();
            }

            Paint paint = ImageUtils.getPaint(null);

            result = ImageUtils.rotateImage(image, width, height, rotationType, paint);

            // The encoded bytes are produced before the finally block recycles both bitmaps.
            return ImageUtils.convertImageType(result, printType);
        }
        finally {
            if (result != null) {
                result.recycle();
                result = null;
            }

            if (image != null) {
                image.recycle();
                image = null;
            }
        }
    }

    /**
     * @see ZebraGraphics#setBrightnessLevel(int)
     */
    @Override
    public void setBrightnessLevel(int brightnessLevel) {
        // Levels are accepted from -25 to 25 inclusive. Outside that range
        // IllegalArgumentException is thrown and the previous level is kept.
        if (brightnessLevel < MIN_IMAGE_ADJUSMENT_VALUE || brightnessLevel > MAX_IMAGE_ADJUSMENT_VALUE) {
            throw new IllegalArgumentException(String.format("Brightness value out of range: %d to %d.", MIN_IMAGE_ADJUSMENT_VALUE, MAX_IMAGE_ADJUSMENT_VALUE));
        }

        // The -25 to 25 level is stored after Utilities.convertValue, not as given; gamma and
        // saturation store raw values instead.
        imgAdjLevels.brightnessLevel = Utilities.convertValue(ImageAdjustType.Brightness, brightnessLevel);
    }

    /**
     * @see ZebraGraphics#setColorScale(int, int, int)
     */
    @Override
    public void setColorScale(int redLevel, int greenLevel, int blueLevel) {
        // All three levels are checked before any is stored, so one bad value leaves all three
        // unchanged.
        if (redLevel < MIN_IMAGE_ADJUSMENT_VALUE || redLevel > MAX_IMAGE_ADJUSMENT_VALUE ||
                greenLevel < MIN_IMAGE_ADJUSMENT_VALUE || greenLevel > MAX_IMAGE_ADJUSMENT_VALUE ||
                blueLevel < MIN_IMAGE_ADJUSMENT_VALUE || blueLevel > MAX_IMAGE_ADJUSMENT_VALUE) {
            throw new IllegalArgumentException(String.format("Color scale value out of range: %d to %d.", MIN_IMAGE_ADJUSMENT_VALUE, MAX_IMAGE_ADJUSMENT_VALUE));
        }

        // Each level is converted with the colour-scale rule before being stored.
        imgAdjLevels.redLevel = Utilities.convertValue(ImageAdjustType.ColorScale, redLevel);
        imgAdjLevels.greenLevel = Utilities.convertValue(ImageAdjustType.ColorScale, greenLevel);
        imgAdjLevels.blueLevel = Utilities.convertValue(ImageAdjustType.ColorScale, blueLevel);
    }

    /**
     * @see ZebraGraphics#setContrastLevel(int)
     */
    @Override
    public void setContrastLevel(int contastLevel) {
        if (contastLevel < MIN_IMAGE_ADJUSMENT_VALUE || contastLevel > MAX_IMAGE_ADJUSMENT_VALUE) {
            throw new IllegalArgumentException(String.format("Contrast value out of range: %d to %d.", MIN_IMAGE_ADJUSMENT_VALUE, MAX_IMAGE_ADJUSMENT_VALUE));
        }

        // Stored converted, like brightness; used by createImage for colour output.
        imgAdjLevels.contrastLevel = Utilities.convertValue(ImageAdjustType.Contrast, contastLevel);
    }

    /**
     * @see ZebraGraphics#setFont(Typeface)
     */
    @Override
    public void setFont(Typeface font) {
        // A null font is ignored without a message. An invalid one throws
        // IllegalArgumentException, and the current font is kept in both cases.
        if (font != null) {
            // Validity is decided by ImageUtils.isFontValid; a valid font stays in use until the
            // next initialize, clear or setFont call.
            boolean isValid = ImageUtils.isFontValid(font);
            if (isValid) {
                userFont = font;
            } else {
                throw new IllegalArgumentException("Invalid Typeface value.");
            }
        }
    }

    /**
     * @see ZebraGraphics#setGammaLevel(int)
     */
    @Override
    public void setGammaLevel(int gammaLevel) {
        if (gammaLevel < MIN_IMAGE_ADJUSMENT_VALUE || gammaLevel > MAX_IMAGE_ADJUSMENT_VALUE) {
            throw new IllegalArgumentException(String.format("Gamma value out of range: %d to %d.", MIN_IMAGE_ADJUSMENT_VALUE, MAX_IMAGE_ADJUSMENT_VALUE));
        }

        // Stored exactly as given, without the conversion applied to brightness, contrast and
        // colour scale.
        imgAdjLevels.gammaLevel = gammaLevel;
    }

    /**
     * Allows the user to set the paint flags used to draw contents on the surface. 
     * Set to null for default values.
     * @param paintFlags the paint flags, or null for the defaults
     */
    @Override
    public void setPaintFlags(Integer paintFlags) {
        // Affects only calls made afterwards; the shape methods ignore this value.
        this.paintFlags = paintFlags;
    }

    /**
     * Sets the printer model. Defaults to ZXP Series 7.
     *
     * @param printer The printer connection instance
     */
    public void setPrinterModel(ZebraCardPrinter printer) throws SettingsException {
        // A null model string makes the checks below throw NullPointerException.
        String pModel = printer.getPrinterInformation().model;
        PrinterModel model = PrinterModel.ZXPSeries7;

        // ZXP11 must match in full, ignoring case, while the Series 3 test accepts any string
        // containing zxp31 or zxp32; Locale.US keeps lowercasing independent of the device locale.
        if (pModel.equalsIgnoreCase("ZXP11")) {
            model = PrinterModel.ZXPSeries1;
        } else if (pModel.toLowerCase(Locale.US).contains("zxp31") ||
                pModel.toLowerCase(Locale.US).contains("zxp32")) {
            model = PrinterModel.ZXPSeries3;
        } else if (pModel.equalsIgnoreCase("ZXP Series 7")) {
            model = PrinterModel.ZXPSeries7;
        } else if (pModel.equalsIgnoreCase("ZXP Series 8")) {
            model = PrinterModel.ZXPSeries8;
        } else if (pModel.equalsIgnoreCase("ZXP Series 9")) {
            model = PrinterModel.ZXPSeries9;
        } else if (pModel.equalsIgnoreCase("ZC100") || pModel.equalsIgnoreCase("ZC150")) {
            model = PrinterModel.ZC100;
        } else if (pModel.equalsIgnoreCase("ZC300") || pModel.equalsIgnoreCase("ZC350")) {
            model = PrinterModel.ZC300;
        } else {
            // Unknown Printer Type
            return;
        }

        // A new model only changes the surface size at the next initialize, since MAX_WIDTH and
        // MAX_HEIGHT are not recomputed here.
        this.printerModel = model;
    }

    /**
     * @see ZebraGraphics#setPrinterModel(PrinterModel)
     */
    @Override
    public void setPrinterModel(PrinterModel printerModel) {
        // A null model is ignored and the current one kept; as with the other setter, the size
        // changes only at the next initialize.
        if (printerModel != null) {
            this.printerModel = printerModel;
        }
    }

    /**
     * @see ZebraGraphics#setSaturationLevel(int)
     */
    @Override
    public void setSaturationLevel(int saturationLevel) {
        if (saturationLevel < MIN_IMAGE_ADJUSMENT_VALUE || saturationLevel > MAX_IMAGE_ADJUSMENT_VALUE) {
            throw new IllegalArgumentException(String.format("Saturation value out of range: %d to %d.", MIN_IMAGE_ADJUSMENT_VALUE, MAX_IMAGE_ADJUSMENT_VALUE));
        }

        // Stored raw, like gamma, in the shared adjustment levels.
        imgAdjLevels.saturationLevel = saturationLevel;
    }

    /**
     * @see ZebraGraphics#drawText(String, int, int, int, int, int,
     * TextAlignment, TextAlignment, float, int, boolean)
     */
    @Override
    public void drawText(String text, int x, int y, int boundingBoxWidth, int boundingBoxHeight, int horizontalRotation,
            TextAlignment hAlign, TextAlignment vAlign, float fontSize, int color, boolean enableAutoResize) {
        Paint paint = ImageUtils.getPaint(paintFlags);
        paint.setColor(color);
        paint.setTypeface(userFont == null ? defaultFont : userFont);

        // Context scaling happens before auto-resize, so resizeText starts from the scaled size.
        if (context != null) {
            fontSize = ImageUtils.scaleFontSize(context, fontSize);
        }

        // With auto-resize the paint is set to the starting size first, since resizeText measures
        // using the paint and returns the size to use.
        if (enableAutoResize) {
            paint.setTextSize(fontSize);
            fontSize = ImageUtils.resizeText(paint, boundingBoxWidth, boundingBoxHeight, text, fontSize);

        }
        paint.setTextSize(fontSize);

        // rect is the rotated extent of the text alone, placed at x and y.
        RectF rect = ImageUtils.getRotatedStringBounds(graphics, paint, text, x, y, horizontalRotation);

        // bounds is the rotated extent of the caller's box at the same origin, so both rectangles
        // are compared in the same rotated frame.
        RectF bounds = ImageUtils.getRotatedStringBounds(graphics, paint, text, x, y, boundingBoxWidth,
                (float) boundingBoxHeight, horizontalRotation);

        // Text is drawn only when its rotated extent fits inside the rotated box. Otherwise
        // nothing is drawn and IllegalArgumentException is thrown.
        if (bounds.contains(rect)) {

            // Example: a 300x50 box rotated 90 degrees gives bounds 50 wide and 300 high; 50
            // equals the box height, so w2 and h2 become 300 and 50 again. A square box leaves
            // both equal either way.
            float w2 = bounds.width();
            float h2 = bounds.height();

            // Rotated bounds: swap back to the unrotated width and height
            if (bounds.width() == boundingBoxHeight) {
                w2 = h2;
                h2 = bounds.width();
            }

            // The private helper receives the already sized paint, so font, colour, flags and size
            // are fixed at this point.
            drawText(text, x, y, horizontalRotation, hAlign, vAlign, paint, w2, h2);
        }
        else {
            throw new IllegalArgumentException("Width and/or height are not large enough for the specified text");
        }
    }

    //helper function that draws the text
    private void drawText(String text, int x, int y, int horizontalRotation, TextAlignment hAlign, TextAlignment vAlign,
            Paint paint, float boundingBoxWidth, float boundingBoxHeight) {
        // Renders the text into a box-sized bitmap, then draws it rotated onto the surface; empty
        // text makes charAt(0) throw StringIndexOutOfBoundsException.
        Bitmap temp = null;
        try {
            // Retrieve the FontMetrics info to get the text height
            Paint.FontMetrics fmetrics = paint.getFontMetrics();
            // Line height is ascent plus bottom, truncated to an int; it is used only for the
            // rotation pivot.
            float h1 = (int) (Math.abs(fmetrics.ascent) + fmetrics.bottom);

            // Get the width of the text
            float w2 = paint.measureText(text);

            // Get the width of a single character
            float w1 = paint.measureText(String.valueOf(text.charAt(0)));

            // Offsets place the text inside the box according to the alignment, using the full
            // text width and the font metrics.
            int xT = ImageUtils.getHorizontalAlignmentOffset(hAlign, boundingBoxWidth, w2);
            int yT = ImageUtils.getVerticalAlignmentOffset(vAlign, fmetrics, boundingBoxHeight);

            // The box size is truncated to whole pixels; a width or height below 1 makes
            // createBitmap throw IllegalArgumentException.
            temp = Bitmap.createBitmap((int) boundingBoxWidth, (int) boundingBoxHeight, Bitmap.Config.ARGB_8888);
            temp.setDensity(300);

            Canvas canvas = new Canvas(temp);

            // Text drawn past the temporary bitmap's edges is clipped, so only the part inside the
            // box reaches the surface.
            canvas.drawText(text, xT, yT, paint);

            int calculatedX = x;

            // For 180 and 270 degrees the bitmap is shifted left by its width minus one character
            // width, so after rotation about the first character it extends back over x. Example:
            // box 300 wide and w1 20 gives x minus 280.
            if (horizontalRotation == 180 || horizontalRotation == 270) {
                calculatedX -= (temp.getWidth() - w1);
            }
            // save and restore confine the rotation to this bitmap, so later draw calls use an
            // unrotated canvas.
            graphics.save();

            // Rotate around the middle of the first character
            graphics.rotate(horizontalRotation,
                    (float) (x + (w1 / 2)),
                    (float) (y + (h1 / 2)));

            // The bitmap is drawn with a null paint, so the surface paint flags and alpha are not
            // applied to it.
            graphics.drawBitmap(temp, calculatedX, y, null);

            graphics.restore();

        }
        finally {
            if (temp != null) {
                temp.recycle();
                temp = null;
            }
        }
    }

    /**
     * @see ZebraGraphics#drawImage(byte[], int, int, int, int, RotationType)
     */
    @Override
    public void drawImage(byte[] image, int x, int y, int width, int height, RotationType rotationType) {
        // Forwards an opacity of 0 to the full overload, which sets the alpha from
        // Utilities.convertValue of 0.
        drawImage(image, x, y, width, height, 0, rotationType);
    }

    @Override
    public void drawImage(byte[] image, ImagePosition imagePosition, int width, int height, float opacity, RotationType rotationType) {
        // Same 0 to 100 check as the coordinate overload, with a shorter message.
        if (opacity < MIN_OPACITY || opacity > MAX_OPACITY) {
            throw new IllegalArgumentException("Value out of range: 0 to 100.");
        }

        Bitmap img = null;

        try {
            Paint paint = ImageUtils.getPaint(paintFlags);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inDither = false;
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;

            img = BitmapFactory.decodeByteArray(image, 0, image.length, opts);
            img.setDensity(300);

            // The rotated size is measured at origin 0,0 because the final position comes from
            // imagePosition, not from coordinates.
            RectF bounds = ImageUtils.getRotatedStringBounds(graphics, paint, "", 0, 0, img.getWidth(), img.getHeight(),
                    rotationType.getValue());
            img = ImageUtils.rotateImage(img, (int) bounds.width(), (int) bounds.height(), rotationType,
                    paint);
            img = ImageUtils.resizeImage(img, width, height, MAX_WIDTH, MAX_HEIGHT, paint);

            // Offsets are computed from the resized image and the surface size, so the placement
            // follows the final bitmap's dimensions.
            Point positionOffsets = ImageUtils.getImagePositionOffsets(imagePosition, img, MAX_WIDTH, MAX_HEIGHT);

            // Opacity becomes the paint alpha through the same conversion used by the coordinate
            // overload.
            paint.setAlpha((int) Utilities.convertValue(ImageAdjustType.Opacity, opacity));
            graphics.drawBitmap(img, positionOffsets.x, positionOffsets.y, paint);
        }
        finally {
            if (img != null) {
                img.recycle();
                img = null;
            }
        }
    }
}
