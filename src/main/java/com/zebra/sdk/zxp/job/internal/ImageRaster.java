/*
 * Turns stored card images into printer rasters. Every method works on one entry of zxpPrn.grData
 * by index, reading and rewriting its header, pixel data, size and print type. formatImage brings
 * an entry to a landscape 1024 x 640 raster: it rotates portrait images, resizes through the
 * graphics object supplied with setGraphics, and mirrors rows by card side. After that, color,
 * mono or overlay copies the pixel data past the header and hands it to the matching Raster
 * rasterizers along with the job's image data. loadImageParameterFiles and setUserScaleBias
 * prepare Raster's file-based and user power settings, and failures are either thrown as
 * ZebraCardException or recorded in the caller's CardError.
 */
package com.zebra.sdk.zxp.job.internal;

import com.zebra.sdk.common.card.comm.internal.CardError;
import com.zebra.sdk.common.card.enumerations.CardSide;
import com.zebra.sdk.common.card.enumerations.MonoConversionType;
import com.zebra.sdk.common.card.enumerations.OrientationType;
import com.zebra.sdk.common.card.enumerations.PrintOptimizationMode;
import com.zebra.sdk.common.card.enumerations.PrintType;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.common.card.graphics.ZebraGraphicsI;
import com.zebra.sdk.common.card.graphics.enumerations.RotationType;
import com.zebra.sdk.zxp.comm.internal.ZXPPrn;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class ImageRaster {
    
    public final ImageParams imageParams;
    /**
     * Used only by resizeImage. It is set through setGraphics and released by cleanUpGraphics, so
     * formatImage throws on any image needing a resize while this is null.
     */
    private ZebraGraphicsI graphics;
    private ZXPPrn zxpPrn;
    
    /**
     * Every formatted image ends up MAX_WIDTH by MAX_HEIGHT (1024 x 640). The mono and overlay
     * paths size their scans and buffers from these constants rather than from the image header,
     * so they rely on formatImage having run first.
     */
    private static final int MAX_HEIGHT = 640;
    private static final int MAX_WIDTH = 1024;
    /**
     * Gray level written to all three channels of overlay pixels. It fills the whole buffer when
     * there is no overlay image, and otherwise replaces pure-black pixels.
     */
    private static final byte DEFAULT_OVERLAY_PIXEL_VALUE = 100;
    
    public ImageRaster(ZXPPrn z) {
        graphics = null;
        zxpPrn = null;
        imageParams = new ImageParams();
        zxpPrn = z;
    }

    public class ImageParams {
        public float yOffset;
    }

    /**
     * Handed to Raster.rasterize1 by color, then read back for calculateHalfPanelOffset. Both
     * bounds are 0 when a chroma flag is given and null otherwise.
     */
    public class Chroma {
        Integer left = null;
        Integer right = null;
    }

    /**
     * Result holder filled by getPanelType: the panel to rasterize as, and whether rasterizeKr
     * uses its adjust-previous method.
     */
    public class PanelInfo {
        Raster.PanelTypes panelType;                    
        boolean useAdjPrevMethod;                    
    }


    /**
     * Rasterizes a color image in two passes: rasterize1 with the chroma bounds, then rasterize2
     * with the overlay panel type the ribbon calls for. A non-null chromaFlag only requests the
     * offset; its incoming value is discarded, and the returned value is the half-panel offset, or
     * null when null was passed. Either rasterizer returning false is thrown as a
     * ZebraCardException.
     */
    public Integer color(int imageIndex, CardSide cardSide, int pixVolts, ZxpJobVariables jobVars, Integer chromaFlag, CardError error) throws ZebraCardException, IOException {	
        Chroma chroma = new Chroma();
    	byte[] imageDataEx = null;

        if (chromaFlag != null) {
            chromaFlag = (Integer)0;
            chroma.left = chromaFlag;
            chroma.right = chromaFlag;
        }

        // The little-endian int at byte 10 of the stored image is read as the pixel-data offset.
        // Everything from there up to imageSize (not the array length) is copied out as raw rows.
        int zxpHeaderSize = ByteBuffer.wrap(zxpPrn.grData.get(imageIndex).imageData).order(ByteOrder.LITTLE_ENDIAN).getInt(10);
        int lengthEx = zxpPrn.grData.get(imageIndex).imageSize - zxpHeaderSize;
        imageDataEx = new byte[lengthEx];
        System.arraycopy(zxpPrn.grData.get(imageIndex).imageData, zxpHeaderSize, imageDataEx, 0, lengthEx);
                                
        if(!Raster.rasterize1(cardSide, imageDataEx, pixVolts, jobVars.jobImageData, true, false, false, 0, 0,0,chroma)) {
            throw new ZebraCardException(65535, cardSide.name() + " side - color image processing error.");
        }

        String ribbonDescription = jobVars.jobSettings.get("media_info.ribbon.description");

        // The offset is computed only after the first pass, which received the same chroma object.
        if (chromaFlag != null) {
            chromaFlag = calculateHalfPanelOffset(ribbonDescription, chroma.left, chroma.right);
        }

        Raster.PanelTypes panelType = Raster.PanelTypes.eO;
        
        // Ribbons whose description contains half_ymckoko or third_ymckok, in any letter case, use
        // the second overlay panel type eO2; all other ribbons use eO.
        if (ribbonDescription.toLowerCase().contains("half_ymckoko") || ribbonDescription.toLowerCase().contains("third_ymckok")) {
            panelType = Raster.PanelTypes.eO2;
        }

        if (!Raster.rasterize2(cardSide, imageDataEx, null, pixVolts, jobVars.jobImageData, panelType)) {
            throw new ZebraCardException(65535, cardSide.name() + " side - color image processing error.");
        }

        return chromaFlag;	
    }

    /**
     * Returns how far the end of a half or third panel sits from pixel 1023. The chroma span is
     * widened equally on both sides to 12 x panelWidthThirds (456 for half, 300 for third),
     * shifted right if it starts before 0, and clipped at 1023. Example, half panel with start 300
     * and end 500: span 200, overlap 128, range 172..628, offset 395.
     */
    private Integer calculateHalfPanelOffset(String ribbonDescription, Integer start, Integer end) {
        Integer offset = 0;

        int panelWidthThirds = 38; // 25 for third panels and 38 for half panels
        if (ribbonDescription.toLowerCase().contains("third")) {
            panelWidthThirds = 25;
        }

        // A missing bound gives offset 0. This check precedes any arithmetic on the Integers,
        // which would fail when unboxing null.
        if (start == null || end == null) {
            return 0;
        }
        
        // first calculate panel overlap
        int span = end - start;
        // Rounding up to even lets the overlap divide out exactly. For start 0 and end 101 the
        // span becomes 102 and the half-panel overlap (456 - 102) / 2 = 177. A span wider than the
        // panel gives a negative overlap, narrowing the range.
        if ((span & 1) == 1) {  // if odd, add one to make number even
            span += 1;
        }
        int overlap = ((3 * panelWidthThirds * 4) - span) / 2;
        start = start - overlap;
        end = end + overlap;
                                    
        // Now check to see if the half/third panels are contained in the panel width
        // if the starting offset is less than 0 then shift the end point by the over-applied offset
        if (start < 0.0) {
            // Subtracting a negative start moves the end right by the amount that spilled past 0.
            // For start 50 and end 150 on a half panel, the range -128..328 ends at 456, giving
            // offset 567.
            end -= start;
        }
                                    
        if (end > 1023) {
            end = 1023;
        }
                                    
        // Since end is at most 1023 here, the offset is never negative.
        offset = 1023 - end;
        // Anything past 1023 minus the panel width (567 for half, 723 for third panels) is
        // replaced by that limit for the ribbon kind.
        if (offset > (1023 - (3 * panelWidthThirds * 4))) {
            // offset too large for the panel width, use the largest valid value
            offset = 1023 - (3 * panelWidthThirds * 4);
        }
          
        return offset;
    }

    /**
     * Expands 8-bit gray to 24-bit pixels, then halftones that to one-bit mono, both through
     * Raster. Grayscale input thus reaches the same one-bit path as native mono data.
     */
    private byte[] grayDyeToHalfToneMono(byte[] data, int width, int height) throws ZebraCardException {
        byte[] convertedBytes = Raster.convert8BppTo24Bpp(data, width, height);
        convertedBytes = Raster.halfToneMono(convertedBytes, width, height);
        return convertedBytes;
    }

    /**
     * Redraws the stored image through the graphics object and puts the created image's bytes and
     * length into the entry's imageData and imageSize. formatImage records the width and height
     * afterwards. An IOException from drawing is rethrown as ZebraCardException.
     */
    private void resizeImage(int imageIndex, int width, int height) throws ZebraCardException {
        try {
            if (graphics == null) {
                throw new ZebraCardException("ZebraCardGraphics has not been initialized.");
            } 

            PrintType pt = zxpPrn.grData.get(imageIndex).printType;
            graphics.initialize(0, 0, OrientationType.Landscape, pt, null);
            graphics.drawImage(zxpPrn.grData.get(imageIndex).imageData, 0, 0, 0, 0, RotationType.RotateNoneFlipNone);
            zxpPrn.grData.get(imageIndex).imageData = graphics.createImage().getImageData();
            zxpPrn.grData.get(imageIndex).imageSize = zxpPrn.grData.get(imageIndex).imageData.length;
        } catch (IOException ex) {
            throw new ZebraCardException(ex.getLocalizedMessage(), ex);
        } finally {
            if (graphics != null) {
                graphics.clear();
            }
        }
    }

    /**
     * Reverses the order of the low 8 bits with a multiply, mask and modulo 1023: the multiply
     * spreads copies of the byte, the mask keeps one reversed bit from each, and the modulo folds
     * them together. For example, 0x01 becomes 0x80 and 0xC0 becomes 0x03. Mirroring one-bit rows
     * needs this, because pixels inside each byte must swap as well as the bytes.
     */
    private byte reverseByte(int b) {
        return (byte)(((((b & 0xff) * 0x0202020202L) & 0x010884422010L) % 1023));
    }

    /**
     * Mirrors the image top to bottom in place. Row y goes to row height - 1 - y with columns kept
     * in order, and the result is copied back into the same imageData array after the header.
     */
    private void rotate180FlipX(int orderIndex) throws ZebraCardException {
        try {
            byte[] bmpData = zxpPrn.grData.get(orderIndex).imageData;
            int width = zxpPrn.grData.get(orderIndex).imageWidth;
            int height = zxpPrn.grData.get(orderIndex).imageHeight;
            int zxpHeaderSize = ByteBuffer.wrap(bmpData).order(ByteOrder.LITTLE_ENDIAN).getInt(10);
            int length = bmpData.length - zxpHeaderSize;
            byte[] imgData = new byte[length];
            System.arraycopy(bmpData, zxpHeaderSize, imgData, 0, length);
            // Row stride in bytes, padded to a multiple of 4, with byte 28 read as bits per pixel.
            // For 1024 pixels this is 3072 bytes at 24 bits and 128 bytes at 1 bit.
            int lineWidth = ((width * bmpData[28]  + 31) / 32) * 4;
            int newLineWidth = lineWidth;
            length = lineWidth * height;
        
            // tmpData is a rotate array
            byte[] tmpData = new byte[length];			

            // getPrintTypeFromGraphicsData maps every type to Color or MonoK, so gray dye and
            // white resin of 8 or more bits are handled byte by byte here.
            PrintType printType = getPrintTypeFromGraphicsData(orderIndex);	
            // For color every byte of a row, padding included, is copied, so the loop bound
            // switches from pixels to bytes.
            if (printType == PrintType.Color) 
                width = newLineWidth;

            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (printType == PrintType.Color) {
                        tmpData[x + ((height - y - 1) * newLineWidth)] = imgData[x + (y * newLineWidth)];
                    } else if (printType.getValue().contains("mono")) {
                        // For mono, x still counts pixels, so each byte x / 8 is copied eight
                        // times, covering the first ceil(width / 8) bytes of each row.
                        tmpData[(x / 8) + ((height - y - 1) * newLineWidth)] = imgData[(x / 8) + (y * newLineWidth)];
                    }
                }
            }	
            System.arraycopy(tmpData, 0, bmpData, zxpHeaderSize, length);
        }	
        catch (Exception ex) {
            throw new ZebraCardException(ex.getLocalizedMessage(), ex);
        }
    }

    /**
     * Mirrors each row left to right in place by writing its bytes in reverse order. Mono bytes
     * are also bit-reversed so pixels inside a byte swap too. In a 24-bit row without padding,
     * such as 1024 pixels, reversing bytes also swaps the first and third byte of every pixel.
     */
    private void rotate180FlipY(int orderIndex) throws ZebraCardException {
        try {
            byte[] bmpData = zxpPrn.grData.get(orderIndex).imageData;
            int width = zxpPrn.grData.get(orderIndex).imageWidth;
            int height = zxpPrn.grData.get(orderIndex).imageHeight;
            int zxpHeaderSize = ByteBuffer.wrap(bmpData).order(ByteOrder.LITTLE_ENDIAN).getInt(10);
            int length = bmpData.length - zxpHeaderSize;
            byte[] imgData = new byte[length];
            System.arraycopy(bmpData, zxpHeaderSize, imgData, 0, length);
            int lineWidth = (((width * bmpData[28]) + 31) / 32) * 4;
            length = lineWidth * height;
        
            // tmpData is a rotate array
            byte[] tmpData = new byte[length];
            PrintType printType = getPrintTypeFromGraphicsData(orderIndex);
            int index = 0;			
            for (int y = 0; y < height; y++) {
                // The whole padded stride is reversed, so any padding at a row's end moves to its
                // start.
                for (int x = lineWidth - 1; x >= 0; x--) {
                    if (printType == PrintType.Color) {
                        tmpData[index++] = imgData[x+(y * lineWidth)];
                    } else if (printType.getValue().contains("mono")) {
                        tmpData[index++] = reverseByte(imgData[x+(y * lineWidth)]);
                    }	
                }
            }				
            System.arraycopy(tmpData, 0, bmpData, zxpHeaderSize, length);		
        }		
        catch (Exception ex) {
            throw new ZebraCardException(ex.getLocalizedMessage(), ex);
        }
    }

    /**
     * Rotates a quarter turn into a new array. Output row y, column x takes the source pixel at
     * column originalWidthOld - y, row x. The output is originalHeight pixels wide and
     * originalWidthOld rows tall, and positions that map outside the source stay background 0xff.
     */
    private void rotate90FlipNone(int orderIndex) throws ZebraCardException {
        try {	
            byte[] rasterArr = zxpPrn.grData.get(orderIndex).imageData;
            int originalWidth = zxpPrn.grData.get(orderIndex).imageWidth;
            int originalHeight = zxpPrn.grData.get(orderIndex).imageHeight;            
            int zxpHeaderSize = ByteBuffer.wrap(rasterArr).order(ByteOrder.LITTLE_ENDIAN).getInt(10);
            int length = rasterArr.length - zxpHeaderSize;
            byte[] imgData = new byte[length];
            System.arraycopy(rasterArr, zxpHeaderSize, imgData, 0, length);
            // At -90 degrees sin is -1 and cos is about 6e-17, too small to change the truncated
            // results. That is why newX reduces to originalWidthOld - y and newY to x.
            float sin = (float)Math.sin(Math.toRadians(-90));
            float cos = (float)Math.cos(Math.toRadians(-90));
            int yMod = -originalWidth;		
            byte bitsPerPixel = rasterArr[28];
            int originalWidthOld = originalWidth;
            originalWidth = originalHeight;
            // Strides are rounded up to 32 bits. A 640-pixel output row takes 80 bytes at 1 bit
            // and 1920 bytes at 24 bits.
            int newLineWidth = ((originalWidth * bitsPerPixel + 31) & ~31) / 8;
            int origLineWidth = ((originalWidthOld * bitsPerPixel + 31) & ~31) / 8;
            length = newLineWidth * originalWidthOld;
            byte[] tmpData = new byte[length];
            // One-bit and 8-bit outputs are prefilled with 0xff so unmapped pixels are background.
            // 24-bit outputs get 0xff written per out-of-range pixel inside the loop instead.
            if (bitsPerPixel == 1 || bitsPerPixel == 8)
                Arrays.fill(tmpData, (byte)0xff); // fill background

            for (int y = 0; y < originalWidthOld; y++) {
                for (int x = 0; x < originalHeight; x++) {
                    int newX = (int)(((float)(y + yMod) * sin) + ((float)x * cos));
                    int newY = (int)(((float)(y + yMod) * cos) - ((float)x * sin));

                    if(newX < 0 || newX >= originalWidthOld || newY < 0 || newY >= originalHeight){
                        if(bitsPerPixel == 24){
                            tmpData[(x * 3) + (y * newLineWidth)] = (byte)0xff;
                            tmpData[(x * 3) + (y * newLineWidth) + 1] = (byte)0xff;
                            tmpData[(x * 3) + (y * newLineWidth) + 2] = (byte)0xff;                        	
                        } 
                        continue;
                    }

                    switch (bitsPerPixel) {
                    case 1:
                        // One-bit pixels are most significant bit first. The source bit is tested
                        // with 0x80 >> (newX % 8); the target bit is cleared, then set again only
                        // if the source bit was set, overriding the 0xff prefill.
                        int mod = 0x80 >> (newX % 8);
                        int bit = imgData[(newX / 8) + (newY * origLineWidth)] & mod;
                        mod = bit > 0 ? 0x80 >> (x % 8) : 0;
                        tmpData[(x / 8) + (y * newLineWidth)] &= ~((int)0x80 >> (x % 8));
                        tmpData[(x / 8) + (y * newLineWidth)] |= mod;
                        break;
                    case 8:
                        tmpData[x + (y * newLineWidth)] = imgData[newX + (newY * origLineWidth)];
                        break;
                    case 24:
                        tmpData[(x * 3) + (y * newLineWidth)] = imgData[(newX * 3) + (newY * origLineWidth)];
                        tmpData[(x * 3) + (y * newLineWidth) + 2] = imgData[(newX*3) + 2 + (newY * origLineWidth)];
                        tmpData[(x * 3) + (y * newLineWidth) + 1] = imgData[(newX*3) + 1 + (newY * origLineWidth)];
                        break;	
                    }

                }
            }

            byte[] newBmpData = new byte[zxpHeaderSize + tmpData.length];
            System.arraycopy(rasterArr, 0, newBmpData, 0, zxpHeaderSize);
            System.arraycopy(tmpData, 0, newBmpData, zxpHeaderSize, tmpData.length);           

            // Bytes 18-21 and 22-25 are read as width and height and exchanged, so the header
            // describes the rotated image.
            byte[] tmpByteArr = new byte[4];
            System.arraycopy(rasterArr, 18, tmpByteArr, 0, 4);
            System.arraycopy(rasterArr, 22, newBmpData, 18, 4);
            System.arraycopy(tmpByteArr, 0, newBmpData, 22, 4);
            // Unlike the 180-degree flips, this replaces the entry's imageData array and also
            // updates imageSize, imageWidth and imageHeight.
            zxpPrn.grData.get(orderIndex).imageData = newBmpData;
            zxpPrn.grData.get(orderIndex).imageSize = newBmpData.length;
            zxpPrn.grData.get(orderIndex).imageWidth = originalHeight;
            zxpPrn.grData.get(orderIndex).imageHeight = originalWidthOld;
        }	
        catch (Exception ex) {
            throw new ZebraCardException(ex.getLocalizedMessage(), ex);
        }
    }

    /**
     * Swaps the first and third byte of every 3-byte pixel in place, skipping each row's padding.
     * Errors are recorded in the caller's CardError rather than thrown.
     */
    private void convertToRGB(int orderIndex, CardError error) {
        try {
            int width, height = 0;
            int lengthEx = 0;
            int lineWidth, paddingWidth = 0;	
            byte[] imgData = zxpPrn.grData.get(orderIndex).imageData;
            int zxpHeaderSize = ByteBuffer.wrap(imgData).order(ByteOrder.LITTLE_ENDIAN).getInt(10);		
            width = zxpPrn.grData.get(orderIndex).imageWidth;
            height = zxpPrn.grData.get(orderIndex).imageHeight;	
            lengthEx = imgData.length - zxpHeaderSize;
            byte[] imgDataEx = new byte[lengthEx];
            System.arraycopy(imgData, zxpHeaderSize, imgDataEx, 0, lengthEx);
            lineWidth = ((imgData[28] * width + 31) / 32) * 4;
            // Padding is the stride minus 3 bytes per pixel. It is 0 for a 1024-pixel 24-bit row,
            // and 3 for a 1023-pixel row (3069 bytes in a 3072-byte stride).
            paddingWidth = lineWidth - (width * 3);
            int index = 0;
            for(int y = 0; y < height; y++) {
                for(int x = 0; x < width; x++) {	
                    byte temp = imgDataEx[index];					
                    imgDataEx[index] = imgDataEx[index+2];
                    imgDataEx[index+2] = temp;
                    // e5 1c 51 -> 51 1c e5
                    index += 3;
                }
                index+=paddingWidth;
            }
            System.arraycopy(imgDataEx, 0, imgData, zxpHeaderSize, lengthEx);
        	
        } catch (Exception ex) {
        	error.ERRSET_DESC(65535, ex.getLocalizedMessage());
        }

    }

    /**
     * Clears and closes the graphics object and drops the reference. A second call finds null and
     * does nothing, and setGraphics is needed again before the next resize.
     */
    public void cleanUpGraphics() {

        if(graphics != null){
            graphics.clear();
            graphics.close();
            graphics = null;
        }

    }

    /**
     * Prepares one entry in a fixed order. Portrait images are rotated first, so the resize always
     * starts from a landscape image; anything not exactly 1024 x 640 is redrawn at that size. Rows
     * are then mirrored by side: top to bottom for the front, left to right for the back.
     */
    public void formatImage(int imageIndex, CardError error) throws ZebraCardException {

        if (zxpPrn.grData.get(imageIndex).imageHeight > zxpPrn.grData.get(imageIndex).imageWidth)
            rotate90FlipNone(imageIndex);
        if (zxpPrn.grData.get(imageIndex).imageHeight != MAX_HEIGHT || zxpPrn.grData.get(imageIndex).imageWidth != MAX_WIDTH){
            resizeImage(imageIndex, MAX_WIDTH, MAX_HEIGHT);
            zxpPrn.grData.get(imageIndex).imageWidth = MAX_WIDTH;
            // The recorded size is set to the target regardless of what the redraw produced, and
            // the flips index rows with these values.
            zxpPrn.grData.get(imageIndex).imageHeight = MAX_HEIGHT;
        }

        if(zxpPrn.grData.get(imageIndex).side == CardSide.Front) {
            rotate180FlipX(imageIndex);
        } else {
            rotate180FlipY(imageIndex);
        }
        
        // Only front color images get the explicit channel swap. On the back, rotate180FlipY's
        // byte reversal already swaps the first and third byte of each pixel in a 1024-pixel
        // 24-bit row.
        if(zxpPrn.grData.get(imageIndex).printType == PrintType.Color && zxpPrn.grData.get(imageIndex).side == CardSide.Front) {
        	convertToRGB(imageIndex, error);
        }        	        
    }

    public ZebraGraphicsI getGraphics() {
        return graphics;
    }


    /**
     * Collapses every print type to Color or MonoK, the two layouts the flip methods handle. Color
     * and GrayDye count as color, MonoK and Overlay as mono, WhiteResin by bit depth, and any
     * other type falls to Color.
     */
    public PrintType getPrintTypeFromGraphicsData(int orderIndex) {
        PrintType printType = zxpPrn.grData.get(orderIndex).printType;
        if(printType.equals(PrintType.Color)) {
            return PrintType.Color;
        } else if(printType.equals(PrintType.GrayDye)){
            return PrintType.Color;
        } else if(printType.equals(PrintType.MonoK)) {
            return PrintType.MonoK;
        } else if(printType.equals(PrintType.WhiteResin)) {
            // Byte 28 is read as bits per pixel. White resin at 8 bits or more is handled as color
            // bytes, shallower depths as packed mono.
            if(zxpPrn.grData.get(orderIndex).imageData[28] >= 8)
                return PrintType.Color;
            return PrintType.MonoK;                
        } else if(printType.equals(PrintType.Overlay)) {
            return PrintType.MonoK;
        }
        return PrintType.Color;
    }

    /**
     * Picks lookup-table and process-parameter files, then loads them through Raster. Two-panel
     * ribbons always get the second LUT file with default process parameters. Otherwise,
     * optimization with Quality or Speed selects its pair, and any other case keeps the defaults.
     * Process parameters are read only after the LUTs load, so true means both succeeded.
     */
    public boolean loadImageParameterFiles(String ribbonDescription, boolean optimizePrintQuality, PrintOptimizationMode dataBaseSelect) throws IOException {
        String lutsFilename;
        String processParamsFilename;

        processParamsFilename = Raster.DEFAULT_PARAMS_FILENAME;
        lutsFilename = Raster.DEFAULT_LUTS_FILENAME;

        if (ribbonDescription.toLowerCase().contains("third_ymckok") || ribbonDescription.toLowerCase().contains("half_ymckoko")) {
            lutsFilename = Raster.LUTS_2_FILENAME;
        } else {
            if (optimizePrintQuality) {
                if(dataBaseSelect == PrintOptimizationMode.Quality) {
                    lutsFilename = Raster.PQ_SLOW_LUTS_FILE_NAME;
                    processParamsFilename = Raster.PQ_SLOW_PROCESS_PARAMS_FILE_NAME;
                } else if(dataBaseSelect == PrintOptimizationMode.Speed) {
                    lutsFilename = Raster.PQ_NORMAL_LUTS_FILE_NAME;
                    processParamsFilename = Raster.PQ_NORMAL_PROCESS_PARAMS_FILE_NAME;
                }
            }
        } 

        Raster.setLutsFilenames(lutsFilename, Raster.DEFAULT_LUTSKD_FILENAME);
        boolean result = Raster.readLuts();
        if (result) {
            result = Raster.readProcessParams(processParamsFilename);
        }

        return result;
    }

    /**
     * Rasterizes a mono panel. Gray dye is halftoned unless the ribbon contains KDO, in which case
     * the raw data goes to rasterizeKd; white resin is halftoned only at 8 bits per pixel;
     * anything else is copied as is. Without KDO, the one-bit data is expanded to a byte per
     * pixel, scanned for its marked extent, given a panel type and power scaling, and sent to
     * rasterizeKr.
     */
    public void mono(int imageIndex, CardSide cardSide, int pixVolts, ZxpJobVariables jobVars, int yFlag, CardError error) throws ZebraCardException, IOException {              
        int zxpHeaderSize, width, height;
        int lengthEx = 0;
        byte[] imgData = null;
        byte[] imgDataEx = null;

        width = zxpPrn.grData.get(imageIndex).imageWidth;
        height = zxpPrn.grData.get(imageIndex).imageHeight;
        PrintType printType = zxpPrn.grData.get(imageIndex).printType;
        int convertTypeKdoOn = 0;
        String ribbonDescription = jobVars.jobSettings.get("media_info.ribbon.description");
        Raster.PanelTypes panelType = Raster.PanelTypes.eKdiffm;
        // KDO is matched case-sensitively here and in getPanelType, unlike the lower-cased ribbon
        // checks in color and overlay.
        if (ribbonDescription.indexOf("KDO") != -1) {
            convertTypeKdoOn = 1;
        }

        zxpHeaderSize = ByteBuffer.wrap(zxpPrn.grData.get(imageIndex).imageData).order(ByteOrder.LITTLE_ENDIAN).getInt(10);

        if (printType == PrintType.GrayDye && convertTypeKdoOn == 0) {
            lengthEx = zxpPrn.grData.get(imageIndex).imageSize - zxpHeaderSize;
            imgDataEx = new byte[lengthEx];
            System.arraycopy(zxpPrn.grData.get(imageIndex).imageData, zxpHeaderSize, imgDataEx, 0, lengthEx);
            imgDataEx = grayDyeToHalfToneMono(imgDataEx, width, height);
        } else if (printType == PrintType.GrayDye && convertTypeKdoOn == 1)  {
            lengthEx = zxpPrn.grData.get(imageIndex).imageSize - zxpHeaderSize;
            imgData = new byte[lengthEx];
            System.arraycopy(zxpPrn.grData.get(imageIndex).imageData, zxpHeaderSize, imgData, 0, lengthEx);
        } else if (printType == PrintType.WhiteResin) {
            switch(zxpPrn.grData.get(imageIndex).imageData[28]) {
                case 8: // 8 bits per pixel
                    lengthEx = zxpPrn.grData.get(imageIndex).imageSize - zxpHeaderSize;
                    imgDataEx = new byte[lengthEx];
                    System.arraycopy(zxpPrn.grData.get(imageIndex).imageData, zxpHeaderSize, imgDataEx, 0, lengthEx);

                    imgDataEx = grayDyeToHalfToneMono(imgDataEx, width, height);
                    break;
                default: {
                    lengthEx = zxpPrn.grData.get(imageIndex).imageSize - zxpHeaderSize;
                    imgData = new byte[lengthEx];
                    System.arraycopy(zxpPrn.grData.get(imageIndex).imageData, zxpHeaderSize, imgData, 0, lengthEx);
                    // For white resin below 8 bits, the same copy serves as imgData and as input
                    // to the byte expansion.
                    imgDataEx = imgData;
                    }
                    break;
            }
        } else {
            lengthEx = zxpPrn.grData.get(imageIndex).imageSize - zxpHeaderSize;
            imgDataEx = new byte[lengthEx];
            System.arraycopy(zxpPrn.grData.get(imageIndex).imageData, zxpHeaderSize, imgDataEx, 0, lengthEx);
        }

        // convertedBytes keeps imgData only on the KDO path; otherwise it becomes the
        // one-byte-per-pixel expansion of imgDataEx.
        byte[] convertedBytes = imgData;

        if(convertTypeKdoOn == 0) {
            convertedBytes = Raster.convert1BppTo1Byte(imgDataEx, true);
        }

        if((convertedBytes != null && convertedBytes.length > 0) || convertTypeKdoOn == 1) {
            if(cardSide == CardSide.Front) {
                jobVars.jobImageData.frontMonoStartPos = 0;
                jobVars.jobImageData.frontMonoEndPos = MAX_WIDTH;
            } else {
                jobVars.jobImageData.backMonoStartPos = 0;
                jobVars.jobImageData.backMonoEndPos = MAX_WIDTH;
            }
            // Scans the bytes as a 1024 x 640 grid and writes this side's leftmost and rightmost
            // marked columns into the job image data, replacing the values just set.
            getMonoStartEndPos(cardSide, convertedBytes, MAX_WIDTH, MAX_HEIGHT, jobVars, true);

            PanelInfo mPanel = new PanelInfo();
            mPanel.panelType = panelType;
            mPanel.useAdjPrevMethod = false;
            MonoConversionType type = MonoConversionType.Diffusion;
            String conversionType = jobVars.jobSettings.get(cardSide == CardSide.Front ? "image.front.monochrome_optimization" : "image.back.monochrome_optimization");
            // Enum valueOf throws IllegalArgumentException when the setting is not an exact
            // MonoConversionType name, and NullPointerException when it is missing.
            type = MonoConversionType.valueOf(conversionType);
            getPanelType(printType, ribbonDescription, type, mPanel);
            double kScaleBias = (double)yFlag;
            // parseInt throws NumberFormatException when the setting is absent or not an integer.
            // For example, yFlag 10 plus a setting of 20 gives 30, which setUserScaleBias turns
            // into 0.03, doubled to 0.06 for K panels, with the bias staying 1.0.
            double scaleBiasFactor = Integer.parseInt(jobVars.jobSettings.get(cardSide == CardSide.Front ? "imaging_parameters.user_power_adjustments.front.k-resin" : "imaging_parameters.user_power_adjustments.back.k-resin"));
            kScaleBias += scaleBiasFactor;
            setUserScaleBias(mPanel.panelType, 0.0, kScaleBias); 
            if(convertTypeKdoOn == 0) {
                if(!Raster.rasterizeKr(cardSide, convertedBytes, pixVolts, jobVars.jobImageData, false, true, mPanel.panelType, false, 0, 0,0, mPanel.useAdjPrevMethod, false ,null)) {
                    throw new ZebraCardException(65535, cardSide.name() + " side - mono image processing error.");
                }                    
            } else {		
                if(!Raster.rasterizeKd(cardSide, imgData, pixVolts, jobVars.jobImageData, true)) {
                    throw new ZebraCardException(65535, cardSide.name() + " side - mono image processing error.");
                }
            }
        } else {
        	// Reached when the expansion yields null or an empty array; the error is recorded and
        	// nothing is rasterized.
        	error.ERRSET_DESC(65535, "Error converting monochrome image");
        }	  
    }

    /**
     * Without KDO, an exact match on YMCKO, YMCKOK, HALF, KRO, HALF_YMCKOKO, THIRD_YMCKOK or WRKR
     * selects the m variants. Diffusion, Halftone and unlisted conversion types turn on the
     * adjust-previous method; Barcode and Text turn it off. Matching is case-sensitive, so
     * half_ymckoko selects the plain variant here.
     */
    private void getPanelType(PrintType printType, String ribbonDescription, MonoConversionType monoConversionType, PanelInfo mPanel) {
        if(ribbonDescription.indexOf("KDO") == -1) {
            switch(monoConversionType) {
                case Diffusion: {
                    mPanel.panelType = (ribbonDescription.contentEquals("YMCKO") || ribbonDescription.contentEquals("YMCKOK")|| ribbonDescription.contentEquals("HALF") || ribbonDescription.contentEquals("KRO") || ribbonDescription.contentEquals("HALF_YMCKOKO") || ribbonDescription.contentEquals("THIRD_YMCKOK") || ribbonDescription.contentEquals("WRKR")) ? Raster.PanelTypes.eKdiffm : Raster.PanelTypes.eKdiff;
                    mPanel.useAdjPrevMethod = true;
                    break;
                }
                case Halftone: {
                    mPanel.panelType = (ribbonDescription.contentEquals("YMCKO") || ribbonDescription.contentEquals("YMCKOK") || ribbonDescription.contentEquals("HALF") || ribbonDescription.contentEquals("KRO") || ribbonDescription.contentEquals("HALF_YMCKOKO") || ribbonDescription.contentEquals("THIRD_YMCKOK") || ribbonDescription.contentEquals("WRKR")) ? Raster.PanelTypes.eKhalfm : Raster.PanelTypes.eKhalf;
                    mPanel.useAdjPrevMethod = true;
                    break;
                }
                case Barcode: {
                    mPanel.panelType = (ribbonDescription.contentEquals("YMCKO") || ribbonDescription.contentEquals("YMCKOK")|| ribbonDescription.contentEquals("HALF") || ribbonDescription.contentEquals("KRO") || ribbonDescription.contentEquals("HALF_YMCKOKO") || ribbonDescription.contentEquals("THIRD_YMCKOK") || ribbonDescription.contentEquals("WRKR")) ? Raster.PanelTypes.eKm : Raster.PanelTypes.eK;
                    mPanel.useAdjPrevMethod = false;
                    break;
                }
                case Text: {
                    // Text also depends on print type. On the listed ribbons, white resin gets
                    // eKwr and others eKtm; elsewhere, MonoWhite and MonoWhiteHigh get eKtw and
                    // the rest eKt.
                    mPanel.panelType = (ribbonDescription.contentEquals("YMCKO") || ribbonDescription.contentEquals("YMCKOK") || ribbonDescription.contentEquals("HALF") || ribbonDescription.contentEquals("KRO") || ribbonDescription.contentEquals("HALF_YMCKOKO") || ribbonDescription.contentEquals("THIRD_YMCKOK") || ribbonDescription.contentEquals("WRKR")) ? (printType == PrintType.WhiteResin ? Raster.PanelTypes.eKwr : Raster.PanelTypes.eKtm) : (printType == PrintType.MonoWhite || printType == PrintType.MonoWhiteHigh ? Raster.PanelTypes.eKtw : Raster.PanelTypes.eKt);
                    mPanel.useAdjPrevMethod = false;
                    break;
                }
                default: {
                    mPanel.panelType = (ribbonDescription.contentEquals("YMCKO") || ribbonDescription.contentEquals("YMCKOK") || ribbonDescription.contentEquals("HALF") || ribbonDescription.contentEquals("KRO") || ribbonDescription.contentEquals("HALF_YMCKOKO") || ribbonDescription.contentEquals("THIRD_YMCKOK") || ribbonDescription.contentEquals("WRKR")) ? Raster.PanelTypes.eKdiffm : Raster.PanelTypes.eKdiff;
                    mPanel.useAdjPrevMethod = true;
                    break;
                }
            }                 
        } else {
            // KDO ribbons always use eKd, and useAdjPrevMethod keeps the caller's value, which is
            // false from mono.
            mPanel.panelType = Raster.PanelTypes.eKd;
        }
    }

    /**
     * Stores the leftmost and rightmost marked columns as this side's mono start and end. With
     * useZeroForImageData, a byte of 0 is marked; otherwise only an all-zero 3-byte pixel is, via
     * a byte map. For example, marks only at columns 100 and 700 give 100 and 700. With nothing
     * marked, the range stays 0 to MAX_WIDTH and false is returned.
     */
    private boolean getMonoStartEndPos(CardSide cardSide, byte[] dataArr, int width, int height, ZxpJobVariables jobVars, boolean useZeroForImageData) throws ZebraCardException {
        boolean foundFirstPixel = false;
        int currentLeft = 0;
        int currentRight = MAX_WIDTH;
        try{
            byte[] monoLineArr = null;

            if(useZeroForImageData) {
                for (int y = 0; y < height; y++) {
                    for(int x = 0; x < width; x++) {
                        // Rows are indexed by the width argument, so dataArr must hold width *
                        // height bytes; a shorter array throws and is wrapped as
                        // ZebraCardException.
                        byte pixelData = dataArr[(y * width) + x];
                        if(pixelData == 0) {
                            if(foundFirstPixel == false){
                                foundFirstPixel = true;
                                currentRight = x;
                                currentLeft = currentRight;
                            } else {
                                if(currentLeft > x)	
                                    currentLeft = x;					
                                if(currentRight < x)
                                    currentRight = x;					
                            }
                        }
                    }
                }

            } else{
                // Marked pixels become 0 and the rest 0xff, so the second scan can use the same
                // zero test.
                monoLineArr = new byte[width*height];
                int index = 0;
                for(int y = 0; y < height; y++) {
                    for(int x = 0; x < width; x++) {	
                        int idx = (y * width + x) * 3;
                        if(dataArr[idx] == 0 && dataArr[idx + 1] == 0 && dataArr[idx + 2] == 0)
                            monoLineArr[index] = (byte)0;
                        else
                            monoLineArr[index] = (byte)0xff;
                    index++;	
                }
            }

                for(int y = 0; y < height; y++) {
                    for(int x = 0; x < width; x++) {
                        byte pixelData = monoLineArr[(y * width) + x];
                        if(pixelData == 0) {
                            if(foundFirstPixel == false){
                                foundFirstPixel = true;
                                currentRight = x;
                                currentLeft = currentRight;
                            } else {
                                if(currentLeft > x)	
                                    currentLeft = x;					
                                if(currentRight < x)
                                    currentRight = x;					
                            }
                        }
                    }
                }
            }
        } catch(Exception ex) {
                throw new ZebraCardException(ex.getLocalizedMessage(), ex);
        }

        if(cardSide == CardSide.Front) {
            jobVars.jobImageData.frontMonoStartPos = currentLeft;
            jobVars.jobImageData.frontMonoEndPos = currentRight;				
        } else {
            jobVars.jobImageData.backMonoStartPos = currentLeft;
            jobVars.jobImageData.backMonoEndPos = currentRight;
        }
        return foundFirstPixel;			
    }

    /**
     * Builds a 1024 x 640 24-bit overlay buffer and rasterizes it, choosing eO or eO2 by the same
     * ribbon test as color. With no stored image the buffer is uniformly the default value;
     * otherwise the one-bit image is expanded to bytes, then to 24-bit pixels, and its black
     * pixels are raised to that value.
     */
    public void overlay(int imageIndex, CardSide cardSide, int pixVolts, ZxpJobVariables jobVars, CardError error) throws ZebraCardException, IOException {
        byte[] convertedBytes = null, imgData = null;
        byte val = DEFAULT_OVERLAY_PIXEL_VALUE;             
        int zxpHeaderSize, lengthEx = 0;
        boolean defaultOverlay = false;
        imgData = zxpPrn.grData.get(imageIndex).imageData;
        
        if(imgData == null)
            defaultOverlay = true;        
        convertedBytes = new byte[MAX_WIDTH * MAX_HEIGHT * 3];
        if(defaultOverlay) {
            Arrays.fill(convertedBytes, val);
        }
        else {
            zxpHeaderSize = ByteBuffer.wrap(imgData).order(ByteOrder.LITTLE_ENDIAN).getInt(10);
            lengthEx = imgData.length - zxpHeaderSize;
            byte[] imgDataEx = new byte[lengthEx];
            System.arraycopy(imgData, zxpHeaderSize, imgDataEx, 0, lengthEx);
            convertedBytes = Raster.convert1BppTo1Byte(imgDataEx, true);
            // convert8BppTo24Bpp uses the entry's recorded size, while adjustOverlayIntensity
            // always walks 1024 x 640 pixels.
            convertedBytes = adjustOverlayIntensity(Raster.convert8BppTo24Bpp(convertedBytes, zxpPrn.grData.get(imageIndex).imageWidth, zxpPrn.grData.get(imageIndex).imageHeight), val);
        }
        
        if(convertedBytes != null && convertedBytes.length > 0){
            Raster.PanelTypes panelType = Raster.PanelTypes.eO;

            String ribbonDescription = jobVars.jobSettings.get("media_info.ribbon.description");

            if (ribbonDescription.toLowerCase().contains("half_ymckoko") || ribbonDescription.toLowerCase().contains("third_ymckok")) {
                panelType = Raster.PanelTypes.eO2;
            }

            if(!Raster.rasterizeO(cardSide, jobVars.jobImageData, convertedBytes, pixVolts, false, panelType)) {
                throw new ZebraCardException(65535, cardSide.name() + " side - overlay image processing error.");
            }
        }
        else {
        	error.ERRSET_DESC(65535, "Error converting overlay image");
        }
    }

    public void resetUserScaleBiases() {
        Raster.resetUserScaleBiases();
    }

    public void setGraphics(ZebraGraphicsI graphics) {
        this.graphics = graphics;		
    }

    /**
     * scaleAdjustment is divided by 1000, and the bias becomes 1 plus 0.001 times
     * scaleBiasAdjustment. The auto types eKautom and eKauto apply the result to their three
     * member panels; any other type gets it alone.
     */
    public void setUserScaleBias(Raster.PanelTypes panelType, double scaleBiasAdjustment, double scaleAdjustment) {
        double adjustment = scaleAdjustment / 1000.0; 
        double scaleBias = 1.0f + scaleBiasAdjustment * 0.001f;

        if(panelType == Raster.PanelTypes.eKdiff || panelType == Raster.PanelTypes.eKhalf || 
           panelType == Raster.PanelTypes.eK || panelType == Raster.PanelTypes.eKt ||
           panelType == Raster.PanelTypes.eKdiffm || panelType == Raster.PanelTypes.eKhalfm || 
           panelType == Raster.PanelTypes.eKm || panelType == Raster.PanelTypes.eKtm || panelType == Raster.PanelTypes.eKd || panelType == Raster.PanelTypes.eKauto || panelType == Raster.PanelTypes.eKautom || panelType == Raster.PanelTypes.eKtw || panelType == Raster.PanelTypes.eKwr) {
            if(scaleAdjustment != 0.0) {
                adjustment *= 2.0;
            }
            if(scaleBiasAdjustment != 0.0) {
                // Only the distance from 1.0 is doubled, so a bias of 1.05 becomes about 1.1, and
                // 1.0 stays 1.0.
                scaleBias = 1.0 + (scaleBias - 1) * 2.0;
            }        
        }
                        
        if (panelType == Raster.PanelTypes.eKautom) {
            Raster.setUserScaleBias(Raster.PanelTypes.eKm.getValue(), scaleBias, adjustment);
            Raster.setUserScaleBias(Raster.PanelTypes.eKtm.getValue(), scaleBias, adjustment);
            Raster.setUserScaleBias(Raster.PanelTypes.eKpm.getValue(), scaleBias, adjustment);
        } else if(panelType == Raster.PanelTypes.eKauto) {
            Raster.setUserScaleBias(Raster.PanelTypes.eK.getValue(), scaleBias, adjustment);
            Raster.setUserScaleBias(Raster.PanelTypes.eKt.getValue(), scaleBias, adjustment);
            Raster.setUserScaleBias(Raster.PanelTypes.eKp.getValue(), scaleBias, adjustment);
        } else {
            Raster.setUserScaleBias(panelType.getValue(), scaleBias, adjustment);
        }
    }
    
    /**
     * Replaces every pure-black pixel (all three bytes 0) in place and returns the same array. It
     * always visits 1024 x 640 pixels, so the array needs at least 1024 * 640 * 3 bytes. Rows run
     * bottom-up, but each pixel is tested once, so the order does not change the result.
     */
    private byte[] adjustOverlayIntensity(byte[] dataArr, byte intensityVal) {
        // raise fully black pixels to the given intensity
        for(int y = 0; y < MAX_HEIGHT; y++) {
            for(int x = 0; x < MAX_WIDTH; x++){
                int idx = 3 * ((MAX_HEIGHT - y - 1) * MAX_WIDTH + x);
                if(dataArr[idx] == 0 && dataArr[idx + 1] == 0 && dataArr[idx + 2] == 0) {
                    dataArr[idx] = intensityVal;
                    dataArr[idx + 1] = intensityVal;
                    dataArr[idx + 2] = intensityVal;
                }
            }
        }
        return dataArr;
    }
}
