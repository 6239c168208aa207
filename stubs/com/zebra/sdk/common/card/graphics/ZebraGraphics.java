package com.zebra.sdk.common.card.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Typeface;
import com.zebra.sdk.common.card.enumerations.OrientationType;
import com.zebra.sdk.common.card.enumerations.PrintType;
import com.zebra.sdk.common.card.graphics.containers.ExtractedImages;
import com.zebra.sdk.common.card.graphics.enumerations.ImagePosition;
import com.zebra.sdk.common.card.graphics.enumerations.MonochromeConversion;
import com.zebra.sdk.common.card.graphics.enumerations.PrinterModel;
import com.zebra.sdk.common.card.graphics.enumerations.RotationType;
import com.zebra.sdk.common.card.graphics.enumerations.TextAlignment;

import java.io.IOException;

/**
 * Drawing surface for card images: images, text, shapes and image adjustments, turned into printable image data by createImage.
 */
public interface ZebraGraphics extends ZebraGraphicsI {

    void clear();

    void close();

    byte[] convertImageToRGB(byte[] imageData);

    ZebraCardImageI createImage() throws IOException;

    byte[] cropImage(byte[] imageData, int x, int y, int width, int height) throws IOException;

    void drawEllipse(int x, int y, int width, int height, int lineWidth, Integer lineColor, Integer fillColor);

    void drawImage(byte[] image, int x, int y, int width, int height, float opacity, RotationType rotationType);

    void drawLine(PointF startPoint, PointF endPoint, float lineWidth, int lineColor);

    void drawRectangle(int x, int y, int width, int height, float lineWidth, Integer lineColor, Integer fillColor);

    void drawRoundedRectangle(int x, int y, int width, int height, float cornerArcRadius, float lineWidth, Integer lineColor, Integer fillColor);

    void drawText(String text, int x, int y, int width, int height, int horizontalRotation, TextAlignment hAlign, TextAlignment vAlign, float fontSize, int color);

    void drawText(String text, int x, int y, int width, int height, int horizontalRotation, float fontSize, int color);

    void drawText(String text, int x, int y, int width, int height, int horizontalRotation, float fontSize, int color, boolean enableAutoResize);

    void drawText(String text, int x, int y, float fontSize, int color);

    void drawText(String text, int x, int y, int width, float fontSize, int color);

    ExtractedImages extractBlackImageData(byte[] imageData, int lowerThreshold, int upperThreshold, int toleranceThreshold) throws IOException;

    byte[] extractHalfPanelImageData(byte[] imageData) throws IOException;

    Typeface getFont();

    Integer getPaintFlags();

    Bitmap imageDataToImage(byte[] imageData);

    byte[] imageToImageData(Bitmap image) throws IOException;

    void initialize(int maxWidth, int maxHeight, OrientationType orientation, PrintType printType, Integer color);

    void initialize(Context context , int maxWidth, int maxHeight, OrientationType orientation, PrintType printType, Integer color);

    void monochromeConversionType(MonochromeConversion monochromeSetting);

    byte[] rotateImage(byte[] image, RotationType rotationType) throws IOException;

    byte[] rotateImage(byte[] imageData, int width, int height, RotationType rotationType) throws IOException;

    void setBrightnessLevel(int brightnessLevel);

    void setColorScale(int redLevel, int greenLevel, int blueLevel);

    void setContrastLevel(int contastLevel);

    void setFont(Typeface font);

    void setGammaLevel(int gammaLevel);

    void setPaintFlags(Integer paintFlags);

    void setPrinterModel(PrinterModel printerModel);

    void setSaturationLevel(int saturationLevel);

    void drawText(String text, int x, int y, int boundingBoxWidth, int boundingBoxHeight, int horizontalRotation, TextAlignment hAlign, TextAlignment vAlign, float fontSize, int color, boolean enableAutoResize);

    void drawImage(byte[] image, int x, int y, int width, int height, RotationType rotationType);

    void drawImage(byte[] image, ImagePosition imagePosition, int width, int height, float opacity, RotationType rotationType);
}
