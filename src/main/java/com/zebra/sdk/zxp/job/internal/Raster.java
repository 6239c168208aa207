/*
 * Converts 1024×640 card images into per-ribbon-panel pulse data held in the ByteBuffers of
 * ZxpJobVariables.JobImageData. Every panel follows one chain: a byte plane is mapped to 14-bit
 * levels (applyLUT or applyDefaultLUT), sharpened and rescaled by enhance with that panel's
 * ProcessParams, passed through the head-heat model in thermalSmear, then dithered and packed into
 * eight pulse planes by convertK. For black, rasterizeKr can first split the image into barcode,
 * text and picture regions, render each with its own parameters and merge them. Tables and
 * parameters are static fields loaded by readLuts and readProcessParams, and rasterize1 sets the
 * wrinkle curve that rasterize2 reuses.
 */
package com.zebra.sdk.zxp.job.internal;

import com.zebra.sdk.common.card.enumerations.CardSide;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.common.card.utilities.internal.FileUtils;


import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Scanner;

import org.apache.commons.io.IOUtils;

public class Raster {
    /**
     * Defaults for the tunable statics below; the working copies start from these, and
     * readProcessParams overwrites them from the parameter file once it has run.
     */
    private static double DEFAULT_WRINKLE_XFACTOR = 1.0;
    private static int DEFAULT_WRINKLE_DARK_THRESHOLD = 25;
    private static int DEFAULT_WRINKLE_SIZE_THRESHOLD = 250;
    private static double DEFAULT_WRINKLE_APPLIED_SCALE = 0.85;
    private static double DEFAULT_PIXELBLEND_UNSHARP_RADIUS = 4.0;
    private static double DEFAULT_PIXELBLEND_UNSHARP_AMOUNT = 3.0;
    private static double DEFAULT_PARASITIC = 0.08;

    /**
     * Read by convertK: each pulse plane's compensation word is 65535 × (1 − (640 − pulses)/640 ×
     * this value), so with 0.08 a column with no pulses on a plane gets 60292 and a fully pulsed
     * column gets 65535.
     */
    private static double parasiticResistance = DEFAULT_PARASITIC;
    /**
     * Bytes below this count as dark in wrinkleScore, which casts the value to int before
     * comparing.
     */
    private static double wrinkleDarkThreshold = DEFAULT_WRINKLE_DARK_THRESHOLD;
    /**
     * Compared with wrinkleScore's result, which is a square side in pixels (blocks × 32); with
     * 250, a dark square of 8 blocks (256 pixels) turns the wrinkle curve on and one of 7 blocks
     * (224) does not.
     */
    private static double wrinkleSizeThreshold = DEFAULT_WRINKLE_SIZE_THRESHOLD;
    // Portion of the image brightness range that is modified by the wrinkle adjustment.
    private static double wrinkleAppliedScale = DEFAULT_WRINKLE_APPLIED_SCALE;

    // Scales the brightness up to which the wrinkle adjustment is applied.
    private static double wrinkleXfactor = DEFAULT_WRINKLE_XFACTOR;

    /**
     * Whether applyLUT bends the dark end of the yellow, magenta and cyan look-ups; rasterize1
     * sets it and rasterize2 reads it again, so both calls must work on the same image.
     */
    private static boolean wrinkle_Mod = true;

    /**
     * Unsharp mask settings for the picture part in rasterizeKr's automatic modes: the radius is
     * the number of blur passes (rounded up) and the amount is the gain on the difference from the
     * blur.
     */
    private static double pixelBlendUnsharpRadius = DEFAULT_PIXELBLEND_UNSHARP_RADIUS;
    private static double pixelBlendUnsharpAmount = DEFAULT_PIXELBLEND_UNSHARP_AMOUNT;

    private static final int kdIndex = 3;
    private static final int cIndex = 2;
    private static final int mIndex = 1;
    private static final int yIndex = 0;
    private static final boolean NOT_MONO_PANEL = false;

    /**
     * Size of the pulses counter array: set_pixel writes each pixel into up to eight pulse planes
     * and counts the hits per plane for the current column.
     */
    private static final int N_PULSES = 8;

    /**
     * Number of ProcessParams entries; PanelTypes values 0 to 17 index procParams directly, while
     * eKauto (18) and eKautom (19) are mapped to concrete panels by rasterizeKr before any lookup.
     */
    private static final int N_PANEL_TYPES = 18;
    private static final int VERY_DARK = 16;
    private static final int NEAR_DARK = 64;
    /**
     * Limit on the sharpening term in enhance before the pixel is added back, keeping KernSum
     * within ±64000 whatever the kernel weights are.
     */
    private static final double SHARP_CLIP = 64000.0;


    private static final int REGULAR = 8;

    /**
     * Cache flags: readLuts and readProcessParams skip loading when these are set;
     * setLutsFilenames clears the two LUT flags when a name changes, reading the main table clears
     * readLutsKd, and nothing in this class clears readProcParams once it is set.
     */
    private static boolean readLuts;
    private static boolean readLutsKd;
    private static boolean readProcParams;


    /**
     * Taps per sharpening kernel; it matches the lengths of Rx, Cx and ProcessParams.kern and the
     * number of coefficients readProcessParams reads per panel.
     */
    private static final int N_KERN_COEFF = 13;

    /**
     * Upper limit on size/count in checkBoundaryForValidity; a larger ratio returns before any
     * flags are cleared.
     */
    private static final int MIN_AVG_SURROUNDING_LEVEL = 60;

    private static final int SUB_PIXEL = 32;
    /**
     * Four rows of 256 entries: rows 0 to 2 are filled three per line from the main LUT file, row
     * 3 from the Kd file, and applyLUT indexes a row with an 8-bit value and takes the entry as
     * the 14-bit level.
     */
    private static double[][] LUTS; // look-up tables, one per panel

    /**
     * Tap 0 is the pixel itself; the others are its four direct neighbors, four more pixels to the
     * right (columns +2 to +5) and the four diagonals, which is why enhance treats columns above
     * 1018 as edge columns.
     */
    private static int[] Rx = {0, 0, -1, 1, 0, 0, 0, 0, 0, 1, -1, 1, -1}; // kernel row offsets
    private static int[] Cx = {0, -1, 0, 0, 1, 2, 3, 4, 5, -1, -1, 1, 1}; // kernel column offsets


    /**
     * Resource names for the parameter and look-up files; readLuts and readProcessParams look for
     * a name first on the classpath under /resources/ and then in a resources folder beside the
     * jar.
     */
    protected static String DEFAULT_PARAMS_FILENAME = "ProcessParams.txt";
    protected static String DEFAULT_LUTS_FILENAME = "LUTS.txt";
    protected static String DEFAULT_LUTSKD_FILENAME = "LUTSKD.txt";
    protected static String LUTS_2_FILENAME = "LUTS2.txt";
    protected static String PQ_NORMAL_PROCESS_PARAMS_FILE_NAME = "ProcessParamsN.txt";
    protected static String PQ_NORMAL_LUTS_FILE_NAME = "LUTSN.txt";
    protected static String PQ_SLOW_PROCESS_PARAMS_FILE_NAME = "ProcessParamsQ.txt";
    protected static String PQ_SLOW_LUTS_FILE_NAME = "LUTSQ.txt";

    /**
     * Names used by the next readLuts call; only setLutsFilenames changes them, and it clears the
     * matching loaded flag so that the new file is read.
     */
    private static String currentLutsFilename = "";
    private static String currentLutsKdFilename = "";

    /**
     * Wrinkle curve computed in rasterize1 and passed to applyLUT: for pixel values below xf_X1
     * the table index is coeff_a·p² + coeff_b·p + coeff_c, floored at xf_Y1.
     */
    private static float xf_Y1, xf_X1, coeff_a, coeff_b, coeff_c;

    /**
     * Both default to false and are passed by rasterize1 into rasterizeKr as useAdjPrevMethod and
     * printGrayScale.
     */
    private static boolean DONT_USE_ADJ_PREV_METHOD;
    private static boolean DONT_PRINT_GRAY_SCALE;

    /**
     * 16×16 dither mask used by convertK and tiled over the image by indexing with row & 0xf and
     * col & 0xf; each entry is scaled by noise/128 before it is added to the level.
     */
    private static final int[][] mtmDefNoiseMaskTbl = {
            {1, 235, 59, 219, 15, 231, 55, 215, 2, 232, 56, 216, 12, 228, 52, 212},
            {129, 65, 187, 123, 143, 79, 183, 119, 130, 66, 184, 120, 140, 76, 180, 116},
            {33, 193, 17, 251, 47, 207, 31, 247, 34, 194, 18, 248, 44, 204, 28, 244},
            {161, 97, 145, 81, 175, 111, 159, 95, 162, 98, 146, 82, 172, 108, 156, 92},
            {9, 225, 49, 209, 5, 239, 63, 223, 10, 226, 50, 210, 6, 236, 60, 220},
            {137, 73, 177, 113, 133, 69, 191, 127, 138, 74, 178, 114, 134, 70, 188, 124},
            {41, 201, 25, 241, 37, 197, 21, 255, 42, 202, 26, 242, 38, 198, 22, 252},
            {169, 105, 153, 89, 165, 101, 149, 85, 170, 106, 154, 90, 166, 102, 150, 86},
            {3, 233, 57, 217, 13, 229, 53, 213, 0, 234, 58, 218, 14, 230, 54, 214},
            {131, 67, 185, 121, 141, 77, 181, 117, 128, 64, 186, 122, 142, 78, 182, 118},
            {35, 195, 19, 249, 45, 205, 29, 245, 32, 192, 16, 250, 46, 206, 30, 246},
            {163, 99, 147, 83, 173, 109, 157, 93, 160, 96, 144, 80, 174, 110, 158, 94},
            {11, 227, 51, 211, 7, 237, 61, 221, 8, 224, 48, 208, 4, 238, 62, 222},
            {139, 75, 179, 115, 135, 71, 189, 125, 136, 72, 176, 112, 132, 68, 190, 126},
            {43, 203, 27, 243, 39, 199, 23, 253, 40, 200, 24, 240, 36, 196, 20, 254},
            {171, 107, 155, 91, 167, 103, 151, 87, 168, 104, 152, 88, 164, 100, 148, 84}
    };


    /**
     * Per-bit masks for imageHalfTone, indexed by col % 8: a pixel is written either by ANDing its
     * mono byte with the entry or by ORing it with the entry's complement.
     */
    private static byte[] BIT = {(byte) 127, (byte) 191, (byte) 223, (byte) 239, (byte) 247, (byte) 251, (byte) 253, (byte) 254};

    /**
     * 8×8 threshold screen for imageHalfTone, indexed [col % 8][row % 8] and read as unsigned (&
     * 0xff) before it is compared with the pixel level.
     */
    private static byte[][] dot_8x8_45 = {
            {-105, -89, -97, -121, 111, 95, 103, 127},
            {-33, -25, -17, -73, 39, 31, 23, 79},
            {-41, -1, -9, -81, 47, 7, 15, 87},
            {-65, -49, -57, -113, 71, 55, 63, 119},
            {111, 95, 103, 127, -105, -89, -97, -121},
            {39, 31, 23, 79, -33, -25, -17, -73},
            {47, 7, 15, 87, -41, -1, -9, -81},
            {71, 55, 63, 119, -65, -49, -57, -113}
    };

    /**
     * Returns lo when mid ≤ lo, hi when mid > hi and mid otherwise, each narrowed to a byte; for
     * example clamp(0, 300, 255) gives the byte 0xFF and clamp(0, −4, 255) gives 0.
     */
    private static byte clamp(int lo, int mid, int hi) {
        return mid > lo ? (mid <= hi ? (byte) mid : (byte) hi) : (byte) lo;
    }


    /**
     * Applies a gamma-style contrast change to one 8-bit value. With amount 0 the byte comes back
     * unchanged, which is how imageHalfTone uses it; positive amounts raise value/255.5 to the
     * power (255 − amount·1.8)/255, and negative amounts raise value/255.1 to 255/(amount·2.55 +
     * 255) and scale the result by 230.
     */
    private static byte contrast(int value, int amount) {
        int pixel = value & 0xFF;
        // Values above 256 are treated as 16-bit two's complement: 65436 (0xFF9C) becomes −100
        // once the upper bits are filled.
        if (amount > 256) {
            amount |= 0xFFFF0000;
        }
        int contrast = clamp(0, pixel, 255);
        if (amount != 0) {
            if (amount > 0) {
                // Worked example: value 100 with amount 50 gives the exponent (255 − 90)/255 ≈
                // 0.647, and 0.391^0.647 × 255 ≈ 139, so positive amounts raise mid values.
                contrast = (int) (Math.pow(((double) contrast / 255.5), ((double) (255 - amount * 180 / 100) / 255.0)) * 255.0);
            } else {
                double result;
                // −100 is handled on its own because the exponent's divisor, amount·255/100 + 255,
                // is zero there.
                if (amount == (0 - 100)) {
                    result = 0.0;
                } else {
                    // Example: amount −50 gives the divisor −127 + 255 = 128 and an exponent of
                    // about 1.99, so value 100 maps to about 0.392^1.99 × 230 ≈ 35.
                    result = (Math.pow(((double) contrast / 255.1), (255.0 / (amount * 255 / 100 + 255))) * 230.0);
                }
                contrast = (int) (result);
            }
        }
        return (byte) contrast;
    }


    /**
     * Writes the neighbor of (r, c) in direction dir into row[0] and column[0]; the one-element
     * arrays act as out parameters.
     */
    private static void advanceDir(int dir, int r, int c, int[] row, int[] column) {
        row[0] = r + RIndexTable[dir];
        column[0] = c + CIndexTable[dir];
    }

    /**
     * Reverses a Direction value by adding or subtracting 4; for example Dir_E (2) becomes Dir_W
     * (6) and Dir_SW (5) becomes Dir_NE (1).
     */
    private static int oppositeDir(int dir) {
        return (dir + 4 > Direction.Dir_NW.getValue()) ? dir - 4 : dir + 4;
    }


    /**
     * Next Direction clockwise, wrapping Dir_NW (7) back to Dir_N (0).
     */
    private static int clockwiseDir(int dir) {
        return (dir == Direction.Dir_NW.getValue()) ? Direction.Dir_N.getValue() : dir + 1;
    }

    // Traces the boundary of a text region clockwise, marking the pixels visited.
    private static void checkBoundary(boolean[] bw, int i, int j, byte[] img,
                                      int width, int height, boolean[] wht,
                                      byte[] img1, boolean disp1) {

        // Nine misses in a row mean every direction was tried (the first one twice) without
        // finding a set neighbor, and the trace stops.
        int MaxBoundary = 9;
        // The search begins at Dir_SW, one step clockwise from south, because the caller only
        // starts a trace at a pixel whose neighbor below is clear.
        int dir = clockwiseDir(oppositeDir(Direction.Dir_N.getValue()));
        int start0 = 1;
        int[] row = new int[1];
        int[] column = new int[1];
        row[0] = 0;
        column[0] = 0;
        advanceDir(dir, i, j, row, column);
        int r = row[0];
        int c = column[0];
        int startcol = -1;
        int k = 0;
        int count = 0;
        int curRow = i;
        int curCol = j;
        int startrow = -1;
        int firstdir = -1;

        // Runs until the trace comes back to the first boundary pixel it found, heading in the
        // same direction as when it first found it, or until a pixel turns out to have no set
        // neighbor.
        while ((c != startcol || r != startrow || firstdir != dir) && k < MaxBoundary) {

            // bw is indexed r * height + c, so height is the row stride here (1026 for the padded
            // image built by removeLowContrastText).
            if (bw[r * height + c]) {
                if (start0 != 0) {
                    firstdir = dir;
                    start0 = 0;
                    startrow = r;
                    startcol = c;
                }
                // Marks (r, c) as visited in wht and, when disp1 is set, paints that pixel into
                // img1.
                contrast(r, c, img, bw, width, height, wht, img1, disp1, 0, 0);
                // Adds k − 3 per step, where k is how many clear neighbors were passed before this
                // hit; the sign of the total decides whether checkBoundaryForValidity runs
                // afterwards.
                count = k - 3 + count;
                // Moore-neighbor backtracking: the next search starts one step clockwise from the
                // direction that points back to the previous pixel, which keeps the trace moving
                // clockwise around the region.
                dir = clockwiseDir(oppositeDir(dir));
                curRow = r;
                curCol = c;
                k = 0;

            } else {
                dir = clockwiseDir(dir);
                k++;
            }

            row[0] = r;
            column[0] = c;
            advanceDir(dir, curRow, curCol, row, column);
            r = row[0];
            c = column[0];
        }
        // An isolated start pixel is still marked visited in wht, which the colored-region growth
        // in removeLowContrastText reads later.
        if (k == MaxBoundary) contrast(i, j, img, bw, width, height, wht, img1, disp1, 0, 0);

        if (count >= 0) checkBoundaryForValidity(i, j, img, bw, width, height, wht, img1, disp1, 0, 0);


    }

    /**
     * Mutable row and column pair that checkBoundaryForValidity keeps on its work list.
     */
    private static class MPOINT {
        public int r = 0;
        public int c = 0;
    }

    private static MPOINT copyPoint(MPOINT p) {
        MPOINT q = new MPOINT();
        q.r = p.r;
        q.c = p.c;
        return q;
    }


    //******************************************************************************
    //Check to see if we need to adjust the colors within a boundary.
    //******************************************************************************
    private static void checkBoundaryForValidity(int r, int c, byte[] img, boolean[] bw,
                                                 int width,
                                                 int height, boolean[] wht, byte[] img1, boolean disp1, int count,
                                                 int size) {


        int ratio;

        // Average surrounding level: for example size 300 over count 5 gives 60 and the method
        // continues, while 305 over 5 gives 61 and it returns. With no level measured (count 0,
        // as checkBoundary passes) the region is kept.
        if (count == 0)
            return;
        ratio = size / count;
        if (ratio > MIN_AVG_SURROUNDING_LEVEL)
            return;

        // Points wait on a LIFO list, and the start flag is cleared before the loop begins.
        LinkedList<MPOINT> list = new LinkedList<MPOINT>();
        MPOINT pTp, pt;

        pTp = new MPOINT();
        pTp.r = r;
        pTp.c = c;
        list.addLast(pTp);
        bw[pTp.r * height + pTp.c] = false;
        // Each popped point is stepped around its eight neighbors clockwise from the right (right,
        // down-right, down, down-left, left, up-left, up, up-right); every set flag it meets is
        // cleared and the point is pushed. Indexing uses height as the row stride, as in
        // checkBoundary.
        while (!list.isEmpty()) {
            pt = list.removeLast();
            pt.c++;
            if (bw[pt.r * height + pt.c]) {
                list.addLast(copyPoint(pt));
                bw[pt.r * height + pt.c] = false;
            }
            pt.r++;
            if (bw[pt.r * height + pt.c]) {
                list.addLast(copyPoint(pt));
                bw[pt.r * height + pt.c] = false;
            }
            pt.c--;
            if (bw[pt.r * height + pt.c]) {
                list.addLast(copyPoint(pt));
                bw[pt.r * height + pt.c] = false;
            }
            pt.c--;
            if (bw[pt.r * height + pt.c]) {
                list.addLast(copyPoint(pt));
                bw[pt.r * height + pt.c] = false;
            }
            pt.r--;
            if (bw[pt.r * height + pt.c]) {
                list.addLast(copyPoint(pt));
                bw[pt.r * height + pt.c] = false;
            }
            pt.r--;
            if (bw[pt.r * height + pt.c]) {
                list.addLast(copyPoint(pt));
                bw[pt.r * height + pt.c] = false;
            }
            pt.c++;
            if (bw[pt.r * height + pt.c]) {
                list.addLast(copyPoint(pt));
                bw[pt.r * height + pt.c] = false;
            }
            pt.c++;
            if (bw[pt.r * height + pt.c]) {
                list.addLast(copyPoint(pt));
                bw[pt.r * height + pt.c] = false;
            }

        }

    }


    //******************************************************************************
    //******************************************************************************
    private static int sqr(int x) {
        return x * x;
    }


    //******************************************************************************
    //******************************************************************************

    public static class BAR {
        int Left;     // left column
        int Top;      // top row
        int Bottom;   // bottom row
        int Right;    // right column
        int Space;    // end of the white space that follows the bar

        /**
         * The constructor is private, so BAR objects can only be created inside Raster.
         */
        private BAR() {
        }
    }

    //******************************************************************************
    //******************************************************************************
    private static void findVerticalHeight(int x, int y, int width, int height, boolean[] pbData, int ulMin, int ulMax) {
        // Walks k1 from x toward column 1 while the flag at (k1 - 1) * height + y is set.
        int k1 = x;

        while (k1 >= 1 && pbData[(k1 - 1) * height + y]) {
            k1--;
        }


        // Then walks x to the right, indexing with x * height + y, until it meets a clear flag or
        // reaches width − 1.
        while (x < width - 1) {
            x++;
            if (!pbData[x * height + y])
                break;
        }


    }


    /**
     * Per-panel tuning loaded by readProcessParams: scale, bias and the kern taps (multiplied by
     * sharp) drive enhance, noise drives convertK's dither, erosion sets rasterizeKr's edge
     * values, and hgf, hlf, sgf, slf and spread feed thermalSmear. userScale and userBias are not
     * read from the file; resetUserScaleBiases sets them to 1 and 0, and setUserScaleBias
     * overrides them.
     */
    public static class ProcessParams {
        double scale = 0.0;
        double bias = 0.0;
        double userScale = 0.0;
        double userBias = 0.0;
        double sharp = 0.0;
        double noise = 0.0;
        double erosion = 0.0;
        double hgf = 0.0;
        double hlf = 0.0;
        double sgf = 0.0;
        double slf = 0.0;
        double spread = 0.0;
        double[] kern = new double[N_KERN_COEFF];

        private ProcessParams() {
        }

        /**
         * Constructor with an ignored int, used by readProcessParams and resetUserScaleBiases to
         * fill empty slots.
         */
        public ProcessParams(int ignored) {
            this();
        }
    }

    /**
     * One entry per panel type 0 to 17; it stays null until readProcessParams runs, and every
     * rasterize path indexes it, so the parameters must be loaded first.
     */
    private static ProcessParams[] procParams = null;

    /**
     * Sharpens a 1024×640 14-bit plane in place as out = p + (p − blur)·amount, clamped to
     * 0..16383. The blur is blurImage16 applied repeatedly while i < radius, so radius 4.0 gives
     * four passes and 2.5 gives three. Example: p 8000, blur 7000 and amount 3 give 11000.
     */
    private static void unsharpMask16(short[] pMem, double radius, double amount) {
        int i, j;
        short[] pTemp1 = new short[655360];
        short[] pTemp2 = new short[655360];

        // Each later pass blurs a copy of the previous result, because blurImage16 reads neighbors
        // of pixels it has already written and needs separate source and destination arrays.
        for (i = 0; i < radius; i++) {

            if (i == 0)
                blurImage16(pMem, pTemp1);
            else {
                System.arraycopy(pTemp1, 0, pTemp2, 0, 655360);

                blurImage16(pTemp2, pTemp1);
            }
        }

        int k, l, jj2;

        for (i = 0; i < 640; i++) {
            for (j = 0; j < 1024; j++) {

                k = i * 1024 + j;

                l = i * 1024 + j;

                // The sum is computed in int, so results beyond the short range are clamped below
                // instead of wrapping.
                jj2 = pMem[l] + (int) ((pMem[l] - pTemp1[l]) * amount);
                if (jj2 < 0)
                    pMem[k] = (short) (0);
                else if (jj2 > 16383)
                    pMem[k] = (short) (16383);
                else
                    pMem[k] = (short) (jj2);
            }
        }


    }



    /**
     * Maps one 8-bit plane to 14-bit levels through LUTS[channel]. srcOffset picks the byte within
     * each 3-byte pixel, or shifts a single-channel plane. With modWrinkLUT, values below xf_X are
     * first bent by the quadratic wc = (wc_0·p + wc_1)·p + wc_2 and floored at xf_Y; with
     * rasterize1's coefficients that curve meets the identity at xf_X with slope 1.
     */
    private static void applyLUT(byte[] pInData, short[] pOutData, int srcOffset, int channel, boolean isSingleChannel,
                                 float wc_0, float wc_1, float wc_2, float xf_Y, float xf_X, boolean modWrinkLUT) {
        byte pixelVal;
        float wc;
        int rgbPlaneOffset = srcOffset;

        for (int row = 0; row < 640; row++) {
            int row1024 = row * 1024;
            for (int col = 0; col < 1024; col++) {
                int pixelNum = row1024 + col;

                if (!isSingleChannel) {
                    rgbPlaneOffset = (pixelNum * 3) + srcOffset;
                } else {
                    rgbPlaneOffset = pixelNum + srcOffset;
                }

                if (modWrinkLUT) {
                    pixelVal = pInData[rgbPlaneOffset];

                    // Example with the default wrinkle settings (xf_Y 38.75, xf_X 77.5, wc_0 ≈
                    // 0.00645, wc_1 0, wc_2 38.75): p 0 gives index 38, p 40 about 49, and p 77
                    // gives 77.
                    wc = (pixelVal & 0xFF) * wc_0;
                    wc += wc_1;
                    wc *= (pixelVal & 0xFF);
                    wc += wc_2;

                    if ((pixelVal & 0xFF) < xf_X) {
                        // The floor only takes effect when the curve dips below xf_Y, for example
                        // with a negative wc_1.
                        if (!(wc > xf_Y)) {
                            wc = xf_Y;
                        }
                        pOutData[pixelNum] = (short) LUTS[channel][(int) wc];
                    } else {
                        pOutData[pixelNum] = (short) LUTS[channel][(int) (pixelVal & 0xFF)];
                    }
                } else {
                    pOutData[pixelNum] = (short) LUTS[channel][(int) (pInData[rgbPlaneOffset] & 0xFF)];
                }
            }
        }
    }

    /**
     * Default mapping without a table: level = (255 − p)·64, so white (255) gives 0 and black (0)
     * gives 16320, the value rasterizeKr tests for full-black pixels.
     */
    private static void applyDefaultLUT(byte[] pInData, short[] pOutData,
                                        int srcOffset, boolean isSingleChannel) {
        int rgbPlaneOffset = srcOffset;

        for (int row = 0; row < 640; row++) {
            for (int col = 0; col < 1024; col++) {
                int pixelNum = row * 1024 + col;

                if (!isSingleChannel) {
                    rgbPlaneOffset = (pixelNum * 3) + srcOffset;
                } else {
                    rgbPlaneOffset = pixelNum + srcOffset;
                }

                pOutData[pixelNum] = (short) (255 - (pInData[rgbPlaneOffset] & 0xFF));
                // The compound multiply narrows back to short; the largest result, 16320, fits.
                pOutData[pixelNum] *= 64;
            }
        }
    }

    /**
     * Sharpens and rescales a 14-bit plane for one panel: dest = clip(Σ kern·sharp·neighbor,
     * ±64000) + pixel, then multiplied by scale·userScale and offset by scale·userBias·16383 +
     * 64·bias, clamped to ±32767. Interior pixels use a compacted list of the non-zero taps with
     * precomputed linear offsets; edge pixels check every tap against the image and count
     * neighbors outside it as 0.
     */
    private static void enhance(short[] pMem, short[] dest, PanelTypes panelType) {
        int inPixel;
        int offset;

        double[] Kern = new double[N_KERN_COEFF];
        int[] longKa = new int[N_KERN_COEFF];

        int nKernels = 0;
        double KernSum;

        // Example: scale 1, userScale 1, userBias 0, bias 0 and an all-zero kernel give dest equal
        // to the pixel.
        double Sca = (procParams[panelType.getValue()].scale * procParams[panelType.getValue()].userScale);
        double Scb = (procParams[panelType.getValue()].scale * procParams[panelType.getValue()].userBias * 16383.0);
        double BiasP = Scb + 64 * procParams[panelType.getValue()].bias;
        double Sharp = procParams[panelType.getValue()].sharp;

        for (int j = 0; j < N_KERN_COEFF; j++) {
            if (procParams[panelType.getValue()].kern[j] != 0) {
                // Row offset times the 1024 stride plus the column offset, so pMem[longKa +
                // inPixel] reads the tap's neighbor directly.
                longKa[nKernels] = Rx[j] * 1024 + Cx[j];
                Kern[nKernels] = (procParams[panelType.getValue()].kern[j] * Sharp);
                nKernels++;
            }
        }

        for (int i = 0; i < 640; i++) {
            offset = i * 1024;

            for (int p = 0; p < 1024; p++) {
                inPixel = offset + p;
                KernSum = 0.0;

                // Taps reach one row up and down, one column left and five columns right, so rows
                // 0 and 639, column 0 and columns from 1019 up take the checked path.
                if (i < 1 || i > 638 || p < 1 || p > 1018) { // near the edges
                    for (int j = 0; j < N_KERN_COEFF; j++) {
                        if (((Rx[j] + i) >= 0) &&
                                ((Rx[j] + i) <= 639) &&
                                ((Cx[j] + p) >= 0) &&
                                ((Cx[j] + p) <= 1023)) {
                            int neighbor = (((Rx[j] + i) * 1024) + (Cx[j] + p));
                            KernSum = KernSum + pMem[neighbor] * procParams[panelType.getValue()].kern[j] * Sharp;
                        } else {
                            KernSum = KernSum + 0 * procParams[panelType.getValue()].kern[j] * Sharp;
                        }
                    }
                } else {
                    for (int j = 0; j < nKernels; j++)
                        KernSum += Kern[j] * pMem[longKa[j] + inPixel];
                }

                // clip
                if (KernSum > SHARP_CLIP) {
                    KernSum = SHARP_CLIP;
                } else if (KernSum < (0.0 - SHARP_CLIP))
                    KernSum = 0.0 - SHARP_CLIP;

                // scale etc
                KernSum = (KernSum + pMem[inPixel]) * Sca + BiasP;

                // clip
                if (KernSum >= 32767)
                    KernSum = 32767;
                if (KernSum <= -32767)
                    KernSum = -32767;

                // The ±32767 clamp above keeps this short cast from wrapping.
                dest[inPixel] = (short) KernSum;
            }
        }
    }

    /**
     * Contrast overload used as the marking step of checkBoundary: it reads up to twelve neighbors
     * of (i, j) in tempImg, sets p2 at i·height + j and, with disp, paints the matching pixel of
     * image. The eight direct neighbors are read without range checks, relying on the one-pixel
     * border that removeLowContrastText adds.
     */
    private static void contrast(int i, int j, byte[] tempImg, boolean[] checked, int width, int height, boolean[] p2,
                                 byte[] image, boolean disp, int index1, int range) {

        byte max = 0;
        int k;

        k = (i + 1) * height + j + 1;
        if (!checked[k]) {
            if (tempImg[k] > max)
                max = tempImg[k];
        }

        k = i * height + j + 1;
        if (!checked[k]) {
            if (tempImg[k] > max)
                max = tempImg[k];
        }

        k = (i - 1) * height + j + 1;
        if (!checked[k]) {
            if (tempImg[k] > max)
                max = tempImg[k];
        }

        k = (i + 1) * height + j;
        if (!checked[k]) {
            if (tempImg[k] > max)
                max = tempImg[k];
        }

        k = (i - 1) * height + j;
        if (!checked[k]) {
            if (tempImg[k] > max)
                max = tempImg[k];
        }

        k = (i + 1) * height + j - 1;
        if (!checked[k]) {
            if (tempImg[k] > max)
                max = tempImg[k];
        }

        k = i * height + j - 1;
        if (!checked[k]) {
            if (tempImg[k] > max)
                max = tempImg[k];
        }

        k = (i - 1) * height + j - 1;
        if (!checked[k]) {
            if (tempImg[k] > max)
                max = tempImg[k];
        }

        k = (i - 2) * height + j;
        // The reads at distance two are range-checked because the padding is only one pixel wide.
        if (i - 2 >= 0) {
            if (!checked[k]) {
                if (tempImg[k] > max)
                    max = tempImg[k];
            }
        }

        k = (i + 2) * height + j;
        if (i + 2 < width) {
            if (!checked[k]) {
                if (tempImg[k] > max)
                    max = tempImg[k];
            }
        }

        k = i * height + j + 2;
        if (j + 2 < height) {
            if (!checked[k]) {
                if (tempImg[k] > max)
                    max = tempImg[k];
            }
        }

        k = i * height + j - 2;
        if (j - 2 >= 0) {
            if (!checked[k]) {
                if (tempImg[k] > max)
                    max = tempImg[k];
            }
        }

        // This flag is what removeLowContrastText later reads, both to skip already traced pixels
        // and to choose where colored regions grow.
        p2[i * height + j] = true;
        if (disp && image != null) {
            // Converts padded coordinates back to the unpadded 3-byte image: height − 2 is the
            // original row width, so padded (1, 1) maps to pixel 0. The first byte is set to 0xFF
            // and the other two to 0.
            k = ((i - 1) * (height - 2) + (j - 1)) * 3;
            image[k] = (byte) 0xFF;
            image[k + 1] = (byte) 0;
            image[k + 2] = (byte) 0;
        }
    }

//******************************************************************************
// Looks for a vertical bar starting at the given column.
//******************************************************************************

    private static void findVerticalBar(int x, int y, int width, int height, boolean[] pbData,
                                        int ulMin, int ulMax, int wht,
                                        int size) {

        // Repeats findVerticalHeight on rows y, y+1, … only while MinLength is negative, ending at
        // the last row; with MinLength at 30 as initialized in this class, a single call is made.
        if (y < height) {
            int i = 0;
            while (true) {
                findVerticalHeight(x, y + i, width, height, pbData, 0, 0);
                int minLength = MinLength;
                if (minLength < 0) {
                    i++;
                }
                if (y + i >= height || minLength >= 0) {
                    return;
                }
            }
        }
    }

    /**
     * Returns true when every flag in columns iStart..iEnd and rows jStart..jEnd equals index.
     * Cells outside the 1024×640 image are skipped, so an empty rectangle, or one entirely outside
     * the image, returns true.
     */
    private static boolean checkRectAllColor(boolean[] pFlags, int iStart, int iEnd, int jStart, int jEnd, boolean index) {
        for (int i = iStart; i <= iEnd; i++) {
            for (int j = jStart; j <= jEnd; j++) {
                if (j < 0 || j >= 640)
                    continue;
                if (i < 0 || i >= 1024)
                    continue;
                if (pFlags[j * 1024 + i] != index)
                    return false;


            }
        }


        return true;
    }

    private static void findHorizontalBar(int x, int y, int width, int height, boolean[] pbData, int ulMin, int ulMax, int wht,
                                          int size) {

        // Horizontal counterpart: calls findHorizontalWidth for rows x, x+1, … only while
        // MinLength is negative, ending at row width − 1.
        if (x < width) {
            int i = 0;
            while (true) {
                findHorizontalWidth(x + i, y, width, height, pbData, 0, 0);
                int minLength = MinLength;
                if (minLength < 0) {
                    i++;
                }
                if (x + i >= width || minLength >= 0) {
                    return;
                }
            }
        }
    }

//******************************************************************************
// Walks along row x to both sides of column y while the pixels are set.
//******************************************************************************

    private static void findHorizontalWidth(int x, int y, int width, int height, boolean[] pbData, int ulMin, int ulMax) {
        // The leftward walk comes first: k1 moves toward column 1 while the flag to its left is
        // set.
        int k1 = y;

        while (k1 >= 1 && pbData[k1 - 1 + x * height]) {
            k1--;
        }

        // Then y moves right until it meets a clear flag or reaches height − 1; height is the row
        // stride here (1024).
        while (y < height - 1) {
            y++;
            if (!pbData[x * height + y])
                break;

        }


    }

    /**
     * 3×3 blur with weights 1-2-1 / 2-4-2 / 1-2-1, which sum to 16. The one-pixel frame is copied
     * unchanged because its neighborhood would leave the image. The sums are kept in int, so 16 ×
     * 16383 fits before the division.
     */
    private static void blurImage16(short[] pSrc, short[] pDest) {
        int i, j, k, l;

        for (i = 0; i < 640; i++) {
            for (j = 0; j < 1024; j++) {
                if (i > 0 && j > 0 && i < 639 && j < 1023) {
                    k = i * 1024 + j;
                    l = (i - 1) * 1024 + j - 1;
                    l = pSrc[l] +               // 3x3 weighted blur
                            pSrc[l + 1] * 2 +
                            pSrc[l + 2] +
                            pSrc[l + 1024] * 2 +
                            pSrc[k] * 4 +
                            pSrc[k + 1] * 2 +
                            pSrc[k + 1023] +
                            pSrc[k + 1024] * 2 +
                            pSrc[k + 1025];
                    pDest[k] = (short) (l / 16);
                } else {
                    pDest[i * 1024 + j] = pSrc[i * 1024 + j];
                }
            }
        }
    }

    /**
     * Row and column steps for each Direction value, going clockwise from Dir_N (−1, 0) to Dir_NW
     * (−1, −1); advanceDir adds them to a position.
     */
    private static int[] RIndexTable = {-1, -1, 0, 1, 1, 1, 0, -1};
    private static int[] CIndexTable = {0, 1, 1, 1, 0, -1, -1, -1};


    private static final int KI = 32;

    // histogram array sizes
    private static final int HISTOSIZE = 16;
    /**
     * Number of run-length bins in doHistogram; runs of 30 or more are not counted.
     */
    private static int MAX_HIST = 30;

    // Bar parm array sizes - supports up to 1000 bars per barcode
    private static int MaxBars = 1000;

    private static double MinBarRatio = 3.5;
    /**
     * Bar limits read by findVerticalBar, findHorizontalBar and findBarcode; a group must have
     * more than MinBars bars, so at least 11, to count as a barcode.
     */
    private static int MinLength = 30;
    private static int MinThickness = 1;
    private static int MinBars = 10;
    /**
     * Longest gap after a bar that findBarcode scans; a gap reaching this length ends the barcode.
     */
    private static int MaxWhiteBarWidth = 50;

    // matrix size of sectional histogram analysis
    private static int NCOLH = 8;
    /**
     * Section grid for the histogram pass in findBarcode: 8 columns and 5 rows of 128-pixel cells
     * cover the 1024×640 image.
     */
    private static int NROWH = 5;
    /**
     * Width of the strip that expandToColor tests beyond each edge; the strip spans NWHITE + 1
     * pixels, including the edge itself.
     */
    private static int NWHITE = 10;


    /**
     * Per-plane pulse counts for the current column; this is static scratch space that convertK
     * clears at each column and set_pixel fills.
     */
    private static int[] pulses = new int[N_PULSES];



    //*******************************************************************************
    // Grows a block from its center until it is surrounded by pixels of one color.
    //*******************************************************************************
    private static void expandToColor(boolean[] pFlags, int i, int j, int size, int length, int thickness, int space, int index, boolean bTest)
    {
        // The box starts as the single pixel at the center of the size×size cell at (i, j); for
        // example size 128 at (0, 0) starts at (64, 64).
        int mid = size / 2;
        int top = i + mid;
        int left = j + mid;
        int right = left;
        int bottom = top;

        // Three rounds push top, bottom, left and right outward until the strip beyond each edge
        // is all bTest. Because cells outside the image are ignored, a strip that leaves the image
        // passes, which bounds every loop.
        for (int kk = 0; kk < 3; kk++)
        {
            while (!checkRectAllColor(pFlags, left, right, top - NWHITE, top, bTest))
                top--;

            while (!checkRectAllColor(pFlags, left, right, bottom, bottom + NWHITE, bTest))
                bottom++;

            while (!checkRectAllColor(pFlags, left - NWHITE, left, top, bottom, bTest))
                left--;

            while (!checkRectAllColor(pFlags, right, right + NWHITE, top, bottom, bTest))
                right++;
        }
    }


    //******************************************************************************
    // Check out very small and very large sections.
    //******************************************************************************

    private static int doHistogram(boolean[] wht, int ich, int jch, int ichsize, int jchsize, int[] histo)
    {
        // Returns the largest count among run lengths 1 to 9 for the block of ichsize rows and
        // jchsize columns at (ich, jch), or 0 when histo[0] reaches 200 or at least 8 staircase
        // corners are found. wht uses a 1024 stride; ich is a row and jch a column.
        int len = 0;

        for (int k = 0; k < MAX_HIST; k++)
            histo[k] = 0;

        // Rows start two below ich so that the checks on rows i − 1 and i − 2 stay inside the
        // block.
        int rowStart = ich + 2;
        int rowEnd = ich + ichsize;

        for (int i = rowStart; i < rowEnd; i++)
        {
            int rowOffset = i * 1024;
            boolean last = wht[rowOffset + jch];
            int run = 0;

            for (int j = jch + 1; j < jch + jchsize; j++)
            {
                boolean current = wht[rowOffset + j];

                // A row run is binned only when the same edge also appears at this column in the
                // two rows above, that is, when it ends on an edge that continues vertically.
                if (last != current)
                {
                    int prevRow = (i - 1) * 1024;
                    int prevCol = j - 1;
                    if (last == wht[prevRow + prevCol] && last != wht[prevRow + j])
                    {
                        int prevRow2 = (i - 2) * 1024;
                        if (last == wht[prevCol + prevRow2] && last != wht[prevRow2 + j] && run < MAX_HIST)
                            histo[run]++;
                    }
                    run = 0;
                    last = current;
                }
                else
                    run++;
            }
        }

        int colEnd = jch + jchsize;

        for (int j = jch + 2; j < colEnd; j++)
        {
            boolean last = wht[ich * 1024 + j];
            int run = 0;

            for (int i = ich + 1; i < rowEnd; i++)
            {
                int k = i * 1024 + j;
                boolean current = wht[k];

                // Column pass: every transition bins its run once, and a second time when columns
                // j − 1 and j − 2 show the same transition between rows i − 1 and i.
                if (last != current)
                {
                    int prevRow = (i - 1) * 1024;
                    if (last == wht[j - 1 + prevRow] && last != wht[k - 1] && last == wht[j - 2 + prevRow])
                    {
                        if (last != wht[k - 2] && run < MAX_HIST)
                            histo[run]++;
                    }
                    if (run < MAX_HIST)
                        histo[run]++;
                    run = 0;
                    last = current;
                }
                else
                    run++;
            }
        }

        // Counts staircase corners, meaning left- and right-leaning diagonal edge patterns over
        // three rows; blocks with 8 or more corners score 0 below.
        int corners = 0;

        for (int c = jch + 2; c < colEnd - 3; c++)
            for (int r = rowStart; r < rowEnd - 2; r++)
            {
                int rowOffset = r * 1024;
                boolean pixel = wht[rowOffset + c];
                int nextCol = c + 1;
                boolean nextPixel = wht[rowOffset + nextCol];

                if (pixel != nextPixel)
                {
                    int prevRow = (r - 1) * 1024;
                    int prevCol = c - 1;
                    boolean upLeft = wht[prevRow + prevCol];
                    if (upLeft != wht[prevRow + c])
                    {
                        int prevRow2 = (r - 2) * 1024;
                        boolean upLeft2 = wht[c - 2 + prevRow2];
                        if (upLeft2 != wht[prevRow2 + prevCol] && pixel == upLeft && pixel == upLeft2)
                            corners++;
                    }
                }

                if (pixel != nextPixel)
                {
                    int prevRow = (r - 1) * 1024;
                    boolean upRight = wht[prevRow + nextCol];
                    int nextCol2 = c + 2;
                    if (upRight != wht[prevRow + nextCol2])
                    {
                        int prevRow2 = (r - 2) * 1024;
                        if (wht[prevRow2 + nextCol2] != wht[c + 3 + prevRow2]
                                && pixel == wht[(r + 1) * 1024 + nextCol]
                                && pixel == wht[(r + 2) * 1024 + nextCol2])
                            corners++;
                    }
                }
            }

        // Example: histo[0] 150, corners 3 and bins 1..9 peaking at 420 in bin 2 return 420;
        // histo[0] 200 returns 0.
        if (histo[0] < 200 && corners < 8)
            for (int k = 1; k < 10; k++)
                if (histo[k] > len)
                    len = histo[k];

        return len;
    }


    /**
     * Fills pFlags with barcode areas of a 1024×640 image, which is grey when bGrey is set and 3
     * bytes per pixel otherwise. It seeds a binary map, scans for vertical and then horizontal
     * runs of bars starting at top-left corners of set regions, marks qualifying groups in pFlags
     * (with bMaskTest it also writes a marker into the RGB data) and clears their area from seed,
     * then runs a histogram pass over 8×5 cells of 128 pixels.
     */
    private static void findBarcode(byte[] pbData, boolean bGrey, boolean[] pFlags, boolean bMaskTest) {
        BAR[] bars = new BAR[MaxBars];
        int[][][] histograms = new int[5][8][MAX_HIST];
        int[] temp = new int[MAX_HIST];
        boolean[] seed = new boolean[655360];

        // pFlags is cleared first, so only areas found by this call stay marked.
        for (int row = 0; row < 640; row++) {
            for (int col = 0; col < 1024; col++) {
                pFlags[row * 1024 + col] = false;
            }
        }

        // Find binary image
        if (bGrey) {
            // seed marks bytes below 128, read unsigned, on each grey byte, or on all three bytes
            // of an RGB pixel.
            for (int row = 0; row < 640; row++) {
                for (int col = 0; col < 1024; col++) {
                    int idx = row * 1024 + col;
                    seed[idx] = (pbData[idx] & 0xff) < 128;
                }
            }
            // Markers are written at idx·3, which only fits RGB data, so they are turned off for
            // grey input.
            bMaskTest = false;
        } else {
            for (int row = 0; row < 640; row++) {
                for (int col = 0; col < 1024; col++) {
                    int idx = row * 1024 + col;
                    int p = idx * 3;
                    seed[idx] = (pbData[p] & 0xff) < 128 && (pbData[p + 1] & 0xff) < 128 && (pbData[p + 2] & 0xff) < 128;
                }
            }
        }

        // Find vertical barcodes
        int regionLeft = 0;
        int regionRight = 0;
        int regionTop = 0;
        int regionBottom = 0;
        // i is the column and j the row. The scan starts at set pixels whose top, top-left and
        // left neighbors are clear, i.e. the top-left corners of set regions, and stays one pixel
        // inside the image so those neighbors exist.
        for (int i = 1; i < 1023; i++) {
            for (int j = 1; j < 639; j++) {
                int rowOffset = j * 1024;
                if (seed[rowOffset + i]) {
                    int prevRow = (j - 1) * 1024;
                    if (!seed[prevRow + i]) {
                        int prevCol = i - 1;
                        if (!seed[prevRow + prevCol] && !seed[rowOffset + prevCol]) {
                            regionTop = 1024;
                            regionBottom = -1;
                            int count = 0;
                            int numBars = 0;
                            boolean skip = false;
                            do {
                                int mid = (j + j) / 2;
                                int col = i + count;
                                findVerticalBar(mid, col, 640, 1024, seed, 0, 0, j, j);
                                // length and thickness are not measured, so this test never passes
                                if (MinLength <= 0 && MinThickness <= 0 && 0.0 / 0.0 >= MinBarRatio
                                        && (numBars == 0 || Math.abs(j - regionTop) <= 1 || Math.abs(j - regionBottom) <= 1)) {
                                    BAR bar = bars[numBars];
                                    bar.Left = col;
                                    bar.Top = j;
                                    bar.Bottom = j;
                                    regionRight = col - 1;
                                    bar.Right = regionRight;
                                    if (numBars == 0) {
                                        regionLeft = col;
                                    }
                                    if (j < regionTop) {
                                        regionTop = j;
                                    }
                                    if (j > regionBottom) {
                                        regionBottom = j;
                                    }
                                    int space = 0;
                                    int maxWhite;
                                    // Counts the clear gap to the right of the bar along row mid,
                                    // up to MaxWhiteBarWidth; a gap that long ends the barcode.
                                    while (true) {
                                        maxWhite = MaxWhiteBarWidth;
                                        if (space >= maxWhite
                                                || (col + 1 + space >= 1024 || seed[mid * 1024 + i + count + 1 + space])) {
                                            break;
                                        }
                                        space++;
                                    }
                                    if (space == maxWhite || space == 1024) {
                                        skip = true;
                                    }
                                    // Moves past this bar and its gap; Space records the last
                                    // column of the gap (col + space).
                                    count += 1 + space;
                                    bars[numBars].Space = i + count - 1;
                                    numBars++;
                                } else {
                                    skip = true;
                                }
                            } while (!skip);
                            // A group counts only with more than MinBars bars; bars are flagged
                            // from Left to Space (the last one to Right) over rows Top to Bottom.
                            if (numBars > MinBars) {
                                for (int k = 0; k < numBars; k++) {
                                    int end;
                                    if (k == numBars - 1) {
                                        end = bars[k].Right;
                                    } else {
                                        end = bars[k].Space;
                                    }
                                    if (bMaskTest) {
                                        for (int x = bars[k].Left; x <= end; x++) {
                                            for (int y = bars[k].Top; y <= bars[k].Bottom; y++) {
                                                // Marker written into the first byte of each pixel
                                                // under a vertical barcode.
                                                pbData[(y * 1024 + x) * 3] = -128;
                                            }
                                        }
                                    }
                                    for (int x = bars[k].Left; x <= end; x++) {
                                        for (int y = bars[k].Top; y <= bars[k].Bottom; y++) {
                                            pFlags[y * 1024 + x] = true;
                                        }
                                    }
                                }
                                // The bounds are clamped to the image before the region is cleared
                                // from seed, so later scans do not start inside a barcode that was
                                // already found.
                                if (regionLeft < 0) {
                                    regionLeft = 0;
                                }
                                if (regionLeft >= 1024) {
                                    regionLeft = 1023;
                                }
                                if (regionRight < 0) {
                                    regionRight = 0;
                                }
                                if (regionRight >= 1024) {
                                    regionRight = 1023;
                                }
                                if (regionTop < 0) {
                                    regionTop = 0;
                                }
                                if (regionTop >= 640) {
                                    regionTop = 639;
                                }
                                if (regionBottom < 0) {
                                    regionBottom = 0;
                                }
                                if (regionBottom >= 640) {
                                    regionBottom = 639;
                                }
                                for (int x = regionLeft; x <= regionRight; x++) {
                                    for (int y = regionTop; y <= regionBottom; y++) {
                                        seed[y * 1024 + x] = false;
                                    }
                                }
                            }
                            // Moves on to the next row without the reset below.
                            continue;
                        }
                    }
                }
                // Any other pixel resets the vertical extent trackers before the next row.
                regionTop = 1024;
                regionBottom = -1;
            }
        }

        // Find horizontal barcodes
        for (int i = 1; i < 1023; i++) {
            for (int j = 1; j < 639; j++) {
                int rowOffset = j * 1024;
                if (seed[rowOffset + i]) {
                    int prevRow = (j - 1) * 1024;
                    if (!seed[prevRow + i]) {
                        int prevCol = i - 1;
                        if (!seed[prevRow + prevCol] && !seed[rowOffset + prevCol]) {
                            int minCol = 1024;
                            int maxCol = -1;
                            boolean skip = false;
                            int count = 0;
                            int numBars = 0;
                            do {
                                int barRow = j + count;
                                int mid = (i + i) / 2;
                                findHorizontalBar(barRow, mid, 640, 1024, seed, 0, 0, i, i);
                                // length and thickness are not measured, so this test never passes
                                if (MinLength <= 0 && MinThickness <= 0 && 0.0 / 0.0 >= MinBarRatio
                                        && (numBars == 0 || Math.abs(i - minCol) <= 1 || Math.abs(i - maxCol) <= 1)) {
                                    BAR bar = bars[numBars];
                                    bar.Left = i;
                                    bar.Top = barRow;
                                    regionBottom = bar.Bottom = barRow - 1;
                                    bar.Right = i;
                                    if (numBars == 0) {
                                        regionTop = barRow;
                                    }
                                    if (i < minCol) {
                                        minCol = i;
                                    }
                                    if (i > maxCol) {
                                        maxCol = i;
                                    }
                                    int space = 0;
                                    int maxWhite;
                                    while (true) {
                                        maxWhite = MaxWhiteBarWidth;
                                        if (space >= maxWhite) {
                                            break;
                                        }
                                        int nextRow = barRow + 1 + space;
                                        // The gap scan stops at the bottom row or at the next set
                                        // pixel in column mid.
                                        if (nextRow >= 640 || seed[nextRow * 1024 + mid]) {
                                            break;
                                        }
                                        space++;
                                    }
                                    if (space == maxWhite || space == 640) {
                                        skip = true;
                                    }
                                    count += 1 + space;
                                    bars[numBars].Space = j + count - 1;
                                    numBars++;
                                } else {
                                    skip = true;
                                }
                            } while (!skip);
                            if (numBars > MinBars) {
                                for (int k = 0; k < numBars; k++) {
                                    int end;
                                    if (k == numBars - 1) {
                                        end = bars[k].Bottom;
                                    } else {
                                        end = bars[k].Space;
                                    }
                                    if (bMaskTest) {
                                        for (int x = bars[k].Left; x <= bars[k].Right; x++) {
                                            for (int y = bars[k].Top; y <= end; y++) {
                                                // Horizontal barcodes mark the second byte of each
                                                // pixel instead of the first.
                                                pbData[(y * 1024 + x) * 3 + 1] = -128;
                                            }
                                        }
                                    }
                                    for (int x = bars[k].Left; x <= bars[k].Right; x++) {
                                        for (int y = bars[k].Top; y <= end; y++) {
                                            pFlags[y * 1024 + x] = true;
                                        }
                                    }
                                }
                                if (minCol < 0) {
                                    minCol = 0;
                                }
                                if (minCol >= 1024) {
                                    minCol = 1023;
                                }
                                if (maxCol < 0) {
                                    maxCol = 0;
                                }
                                if (maxCol >= 1024) {
                                    maxCol = 1023;
                                }
                                if (regionTop < 0) {
                                    regionTop = 0;
                                }
                                if (regionTop >= 640) {
                                    regionTop = 639;
                                }
                                if (regionBottom < 0) {
                                    regionBottom = 0;
                                }
                                if (regionBottom >= 640) {
                                    regionBottom = 639;
                                }
                                // Clears columns minCol..maxCol over rows regionTop..regionBottom
                                // from seed; minCol itself serves as the loop counter.
                                for (; minCol <= maxCol; minCol++) {
                                    for (int y = regionTop; y <= regionBottom; y++) {
                                        seed[y * 1024 + minCol] = false;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Examine the image section by section and try to qualify what we find.
        int cellSize = 1024 / NCOLH;
        // cellSize is 128; the first doHistogram call places each cell at row cellRow·128 and
        // column cellCol·128, so the 5 rows of cells span rows 0..639.
        for (int cellRow = 0; cellRow < NROWH; cellRow++) {
            int cellCol = 0;
            while (true) {
                int columns = NCOLH;
                if (cellCol >= columns) {
                    break;
                }
                // A cell whose doHistogram score exceeds 400 starts a local search: the 128-pixel
                // window is shifted by −64, 0 and +64 in each direction (where it stays inside the
                // image) and the best-scoring position is kept.
                if (doHistogram(seed, cellRow * 1024 / columns, cellCol * 1024 / columns, 1024 / columns, 1024 / columns,
                        histograms[cellRow][cellCol]) > 400) {
                    int top = cellRow * cellSize;
                    int half = cellSize / 2;
                    int best = 0;
                    int bestRow = 0;
                    int bestCol = 0;
                    for (int r = top - half; r <= top + half; r += half) {
                        int left = cellCol * cellSize;
                        for (int c = left - half; c <= left + half; c += half) {
                            if (r >= 0 && c >= 0 && r + cellSize <= 640 && c + cellSize <= 1024) {
                                int count = doHistogram(seed, r, c, cellSize, cellSize, temp);
                                if (count > best) {
                                    bestRow = r;
                                    bestCol = c;
                                    best = count;
                                }
                            }
                        }
                    }
                    // The box is grown from the best window, first against clear flags and then
                    // against set ones.
                    expandToColor(seed, bestRow, bestCol, cellSize, 0, 0, 0, 0, false);
                    expandToColor(seed, bestRow, bestCol, cellSize, 0, 0, 0, 0, true);
                    sqr(0);
                    sqr(0);
                    sqr(0);
                    sqr(0);
                    // Four confirming histograms follow, and any score below 300 ends the scan of
                    // this cell row. With cellSize 128, maxRow is 511 and maxColumn 895; since −1
                    // − 128 is negative, the windows tested are at (1, 1), (1, 0), (0, 1) and (0,
                    // 0).
                    int maxRow = 639 - cellSize;
                    int row1 = 1 > maxRow ? maxRow : 1;
                    int maxColumn = 1023 - cellSize;
                    int col1 = 1 > maxColumn ? maxColumn : 1;
                    if (doHistogram(seed, row1, col1, cellSize, cellSize, histograms[cellRow][cellCol]) < 300) {
                        break;
                    }
                    int colOffset = -1 - cellSize;
                    int row2 = 1 > maxRow ? maxRow : 1;
                    int col2;
                    if (colOffset < 0) {
                        col2 = 0;
                    } else {
                        col2 = colOffset;
                    }
                    if (doHistogram(seed, row2, col2 > maxColumn ? maxColumn : col2, cellSize, cellSize,
                            histograms[cellRow][cellCol]) < 300) {
                        break;
                    }
                    int rowOffset = -1 - cellSize;
                    int row3;
                    if (rowOffset < 0) {
                        row3 = 0;
                    } else {
                        row3 = rowOffset;
                    }
                    if (doHistogram(seed, row3 > maxRow ? maxRow : row3, 1 > maxColumn ? maxColumn : 1, cellSize, cellSize,
                            histograms[cellRow][cellCol]) < 300) {
                        break;
                    }
                    if (rowOffset < 0) {
                        rowOffset = 0;
                    }
                    int row4 = rowOffset > maxRow ? maxRow : rowOffset;
                    if (colOffset < 0) {
                        colOffset = 0;
                    }
                    if (doHistogram(seed, row4, colOffset > maxColumn ? maxColumn : colOffset, cellSize, cellSize,
                            histograms[cellRow][cellCol]) < 300) {
                        break;
                    }
                }
                cellCol++;
            }
        }
    }

    /**
     * Narrows chroma.left and chroma.right to a band of colored columns. When both are non-null,
     * it takes each column's largest chroma value, |V| + |U| with BT.601 luma weights, smooths
     * that profile, then trims the lower end until the band is at most 512 columns wide with both
     * ends at least 10. It returns true on every path.
     */
    private static boolean findChroma(byte[] image, ImageRaster.Chroma chroma) {
        int left = 0;
        Integer zero = 0;
        if (chroma.left != null && chroma.right != null) {
            chroma.left = zero;
            chroma.right = zero;
            float[] maxChroma = new float[1024];
            // Per-column maximum of |0.877(R − Y)| + |0.492(B − Y)| over all 640 rows, with byte 0
            // read as red and byte 2 as blue.
            for (int col = 0; col < 1024; col++) {
                maxChroma[col] = 0.0F;
                for (int row = 0; row < 640; row++) {
                    int p = (row * 1024 + col) * 3;
                    float red = image[p] & 0xff;
                    float green = image[p + 1] & 0xff;
                    float blue = image[p + 2] & 0xff;
                    float luma = 0.114F * blue + (green * 0.587F + 0.299F * red);
                    float u = Math.abs((blue - luma) * 0.492F);
                    float value = Math.abs((red - luma) * 0.877F) + u;
                    if (value > maxChroma[col]) {
                        maxChroma[col] = value;
                    }
                }
            }
            // smooth the column profile
            for (int pass = 0; pass < 100; pass++) {
                // Each of the 100 passes replaces columns 1 to 1022 by (2·c + left + right)/4
                // using values from before the pass, since previous carries the old value forward;
                // columns 0 and 1023 stay unchanged.
                float previous = maxChroma[0];
                float current = maxChroma[1];
                int col = 1;
                while (col < 1023) {
                    int nextCol = col + 1;
                    float next = maxChroma[nextCol];
                    maxChroma[col] = (2.0F * current + previous + next) / 4.0F;
                    previous = current;
                    col = nextCol;
                    current = next;
                }
            }
            int right = 1023;
            while (true) {
                int span = right - left;
                // Each step drops the end with the lower value (the right end on ties). The loop
                // stops once the span is at most 512 with both ends at least 10, or once the ends
                // meet.
                if (span <= 512 && (span <= 0 || !(maxChroma[right] < 10.0F) && !(maxChroma[left] < 10.0F))) {
                    chroma.left = left;
                    chroma.right = right;
                    return true;
                }
                if (maxChroma[right] > maxChroma[left]) {
                    left++;
                    continue;
                }
                right--;
            }
        }
        return true;
    }

    /**
     * Builds a per-pixel threshold map. For each pixel at least 8 from the top and left (rows
     * 8..632, columns 8..1016) whose gray value is below 16, it histograms the 16×16 window whose
     * top-left corner is 8 pixels up and left of the pixel and picks 16 or 0. The border is then
     * filled from the nearest computed row, column or corner, never below 2.
     */
    private static void findDynamicThreshold(byte[] image, byte[] gray, byte[] threshold) {
        int[] histogram = new int[256];
        int peak = 0;
        for (int row = 0; row < 625; row++) {
            for (int col = 0; col < 1009; col++) {
                int idx = (row + 8) * 1024 + col + 8;
                int value;
                if ((gray[idx] & 0xff) < 16) {
                    histogramRegion(gray, row, col, 16, histogram);
                    int maxHigh = -1;
                    int maxCount = -1;
                    // peak is the fullest of bins 0..15 and maxCount its count; second is the next
                    // highest of those bins, maxHigh the highest of bins 16..63, and rest the dark
                    // count outside the top two bins.
                    for (int k = 0; k < 16; k++) {
                        int count = histogram[k];
                        if (count > maxCount) {
                            peak = k;
                            maxCount = count;
                        }
                    }
                    int second = -1;
                    for (int k = 0; k < 16; k++) {
                        if (k != peak) {
                            int count = histogram[k];
                            if (count > second) {
                                second = count;
                            }
                        }
                    }
                    for (int k = 16; k < 64; k++) {
                        int count = histogram[k];
                        if (count > maxHigh) {
                            maxHigh = count;
                        }
                    }
                    int darkTotal = 0;
                    for (int k = 0; k < 16; k++) {
                        darkTotal += histogram[k];
                    }
                    int topTwo = second + maxCount;
                    int rest = darkTotal - topTwo;
                    float entropy = 0.0F;
                    float total = 0.0F;
                    // Entropy in bits over bins 0..39, times 15 and capped at 255: one filled bin
                    // gives 0 and two equal bins give 1 bit (15), so entropy < 50 means under
                    // about 3.3 bits.
                    for (int k = 0; k < 40; k++) {
                        total += (float) histogram[k];
                    }
                    float bits;
                    if (total > 0.0F) {
                        float sum = 0.0F;
                        for (int k = 0; k < 40; k++) {
                            int count = histogram[k];
                            if (count > 0) {
                                double probability = count / total;
                                sum = (float) (Math.log(probability) * probability + sum);
                            }
                        }
                        bits = (float) (-sum / Math.log(2.0));
                    } else {
                        bits = 0.0F;
                    }
                    float scaled = bits * 15.0F;
                    if (scaled > 255.0F) {
                        scaled = 255.0F;
                    }
                    if (!(scaled < 0.0F)) {
                        entropy = scaled;
                    }
                    // The threshold is 16 when the dark pixels crowd into two bins (rest < topTwo)
                    // and the window is either low in entropy or has a dark peak more than five
                    // times the strongest bin in 16..63; it is also 16 when bin 255 holds more
                    // than 160 of the 256 pixels.
                    if ((entropy < 50.0F || maxCount > maxHigh * 5) && rest < topTwo || histogram[255] > 160) {
                        value = 16;
                    } else {
                        value = 0;
                    }
                } else {
                    value = 0;
                }
                threshold[idx] = (byte) value;
            }
        }
        // fill the 8 pixel border from the nearest computed values
        for (int row = 0; row < 8; row++) {
            for (int col = 8; col < 1017; col++) {
                // 8192 is row 8, the first computed row; rows 0 to 7 copy it, and the floor of 2
                // applies to every border pixel.
                byte b = threshold[col + 8192];
                if (b < 2) {
                    b = 2;
                }
                threshold[row * 1024 + col] = b;
            }
        }
        for (int row = 633; row < 640; row++) {
            for (int col = 8; col < 1017; col++) {
                // 647168 is 632 × 1024, the last computed row, which is copied into rows 633 to
                // 639.
                byte b = threshold[647168 + col];
                if (b < 2) {
                    b = 2;
                }
                threshold[row * 1024 + col] = b;
            }
        }
        for (int col = 0; col < 8; col++) {
            for (int row = 8; row < 633; row++) {
                int rowOffset = row * 1024;
                // Column 8 feeds columns 0 to 7; the next block copies column 1016 into columns
                // 1017 to 1023.
                byte b = threshold[rowOffset + 8];
                if (b < 2) {
                    b = 2;
                }
                threshold[rowOffset + col] = b;
            }
        }
        for (int col = 1017; col < 1024; col++) {
            for (int row = 8; row < 633; row++) {
                int rowOffset = row * 1024;
                byte b = threshold[rowOffset + 1016];
                if (b < 2) {
                    b = 2;
                }
                threshold[rowOffset + col] = b;
            }
        }
        for (int row = 0; row < 8; row++) {
            for (int col = 0; col < 8; col++) {
                // Each corner takes a single computed pixel: 8200 is (8, 8), 647176 is (632, 8),
                // 9208 is (8, 1016) and 648184 is (632, 1016).
                byte b = threshold[8200];
                if (b < 2) {
                    b = 2;
                }
                threshold[row * 1024 + col] = b;
            }
        }
        for (int row = 0; row < 7; row++) {
            for (int col = 0; col < 8; col++) {
                byte b = threshold[647176];
                if (b < 2) {
                    b = 2;
                }
                threshold[(row + 633) * 1024 + col] = b;
            }
        }
        for (int row = 0; row < 8; row++) {
            for (int col = 0; col < 7; col++) {
                byte b = threshold[9208];
                if (b < 2) {
                    b = 2;
                }
                threshold[row * 1024 + col + 1017] = b;
            }
        }
        for (int row = 0; row < 7; row++) {
            for (int col = 0; col < 7; col++) {
                byte b = threshold[648184];
                if (b < 2) {
                    b = 2;
                }
                threshold[(row + 633) * 1024 + col + 1017] = b;
            }
        }
    }

    /**
     * Marks text pixels (gray below its dynamic threshold) and the colored areas around them. RGB
     * input is reduced to gray with the 0.299/0.587/0.114 weights; grey input is used as it is and
     * turns disp off. removeLowContrastText then rewrites text and fills colored, and with disp
     * the colored pixels get −64 in their third byte.
     */
    private static void findTextRegions(byte[] image, boolean bGrey, boolean[] text, boolean[] colored, boolean disp) {
        if (bGrey) {
            disp = false;
        }
        byte[] gray;
        if (!bGrey) {
            gray = new byte[655360];
            for (int row = 0; row < 640; row++) {
                for (int col = 0; col < 1024; col++) {
                    int idx = row * 1024 + col;
                    int p = idx * 3;
                    gray[idx] = (byte) (int) ((image[p + 2] & 0xff) * 0.114F + ((image[p + 1] & 0xff) * 0.587F + (image[p] & 0xff) * 0.299F));
                }
            }
        } else {
            gray = image;
        }
        byte[] threshold = new byte[655360];
        findDynamicThreshold(image, gray, threshold);
        for (int row = 0; row < 640; row++) {
            for (int col = 0; col < 1024; col++) {
                int idx = row * 1024 + col;
                text[idx] = (gray[idx] & 0xff) < threshold[idx];
            }
        }
        removeLowContrastText(gray, text, colored, image, disp);
        if (disp) {
            for (int row = 0; row < 640; row++) {
                for (int col = 0; col < 1024; col++) {
                    int idx = row * 1024 + col;
                    if (colored[idx]) {
                        image[idx * 3 + 2] = -64;
                    }
                }
            }
        }
    }

    /**
     * Works on a copy padded by one pixel on every side (642 rows × 1026 columns), with tempImg −1
     * and ch false in the border, so the direct-neighbor reads in checkBoundary and contrast stay
     * in the array. Text is traced by checkBoundary and copied back; then every traced pixel whose
     * 3×3 neighborhood holds a value above 40 grows a 5×5 block of ch, which becomes colored.
     */
    private static void removeLowContrastText(byte[] gray, boolean[] text, boolean[] colored, byte[] image, boolean disp) {
        byte[] tempImg = new byte[658692];
        boolean[] ch = new boolean[658692];
        boolean[] img2 = new boolean[658692];

        // build a surrounding border to avoid boundary checks
        for (int i = 0; i < 642; i++) {
            for (int j = 0; j < 1026; j++) {
                if (i != 0 && j != 0 && i != 641 && j != 1025) {
                    int idx = i * 1026 + j;
                    int src = (i - 1) * 1024 + j - 1;
                    tempImg[idx] = gray[src];
                    ch[idx] = text[src];
                } else {
                    int idx = i * 1026 + j;
                    tempImg[idx] = -1;
                    ch[idx] = false;
                }
                img2[i * 1026 + j] = false;
            }
        }
        // Scans each column from bottom to top and starts a trace at text pixels whose neighbor
        // below is not text and that no earlier trace has visited; checkBoundary gets width 642
        // and height 1026, the padded row stride.
        for (int i = 1; i < 1025; i++) {
            for (int j = 641; j > 0; j--) {
                int idx = j * 1026 + i;
                if (ch[idx] && !ch[(j + 1) * 1026 + i] && !img2[idx]) {
                    checkBoundary(ch, j, i, tempImg, 642, 1026, img2, image, disp);
                }
            }
        }
        // text is copied back before the growth below, so it keeps only what the tracing left,
        // while colored also receives the 5×5 growth.
        for (int i = 0; i < 640; i++) {
            for (int j = 0; j < 1024; j++) {
                text[i * 1024 + j] = ch[(i + 1) * 1026 + j + 1];
            }
        }
        for (int ii = 1; ii < 1025; ii++) {
            for (int jj = 641; jj > 0; jj--) {
                int idx = jj * 1026 + ii;
                if (img2[idx] && ch[idx]) {
                    byte max = 0;
                    for (int i = ii - 1; i <= ii + 1; i++) {
                        for (int j = jj - 1; j <= jj + 1; j++) {
                            byte value = tempImg[j * 1026 + i];
                            if (value > max) {
                                max = value;
                            }
                        }
                    }
                    // Example: a traced pixel at padded row 10, column 20 with a neighbor of 50
                    // sets ch on rows 8..12 and columns 18..22, clamped to the padded array.
                    if (max > 40) {
                        int i = ii - 2;
                        if (i < 0) {
                            i = 0;
                        }
                        int i1 = ii + 2;
                        if (i1 >= 1026) {
                            i1 = 1025;
                        }
                        int j0 = jj - 2;
                        if (j0 < 0) {
                            j0 = 0;
                        }
                        int j1 = jj + 2;
                        if (j1 >= 642) {
                            j1 = 641;
                        }
                        for (; i <= i1; i++) {
                            for (int j = j0; j <= j1; j++) {
                                ch[j * 1026 + i] = true;
                            }
                        }
                    }
                }
            }
        }
        for (int i = 0; i < 640; i++) {
            for (int j = 0; j < 1024; j++) {
                colored[i * 1024 + j] = ch[(i + 1) * 1026 + j + 1];
            }
        }
    }

    /**
     * Zeroes all 256 bins, then counts each byte of the size×size block whose top-left corner is
     * (row, col) in an image with a 1024 stride.
     */
    private static void histogramRegion(byte[] image, int row, int col, int size, int[] histogram) {
        for (int k = 0; k < 256; k++) {
            histogram[k] = 0;
        }
        for (int r = row; r < row + size; r++) {
            for (int c = col; c < col + size; c++) {
                histogram[image[r * 1024 + c] & 0xff]++;
            }
        }
    }

    /**
     * Expands packed 1-bit pixels, most significant bit first, into one byte each. With
     * setBitIsWhite false a set bit becomes 0 and a clear bit 255, and true gives the reverse; for
     * example 0xA0 with false gives 0, 255, 0, 255, 255, 255, 255, 255. Any exception yields null.
     */
    public static byte[] convert1BppTo1Byte(byte[] data, boolean setBitIsWhite) {
        byte[] result = new byte[data.length * 8];
        int in = 0;
        int out = 0;
        try {
            for (; in < data.length; in++) {
                // last starts at 255 and is switched for the lowest bit, following the same rule
                // as the other seven bytes.
                int last = 255;
                if (!setBitIsWhite) {
                    result[out] = (byte) ((data[in] & 0x80) == 128 ? 0 : 255);
                    result[out + 1] = (byte) ((data[in] & 0x40) == 64 ? 0 : 255);
                    result[out + 2] = (byte) ((data[in] & 0x20) == 32 ? 0 : 255);
                    result[out + 3] = (byte) ((data[in] & 0x10) == 16 ? 0 : 255);
                    result[out + 4] = (byte) ((data[in] & 8) == 8 ? 0 : 255);
                    result[out + 5] = (byte) ((data[in] & 4) == 4 ? 0 : 255);
                    result[out + 6] = (byte) ((data[in] & 2) == 2 ? 0 : 255);
                    int lastIndex = out + 7;
                    if ((data[in] & 1) == 1) {
                        last = 0;
                    }
                    result[lastIndex] = (byte) last;
                } else {
                    result[out] = (byte) ((data[in] & 0x80) == 128 ? 255 : 0);
                    result[out + 1] = (byte) ((data[in] & 0x40) == 64 ? 255 : 0);
                    result[out + 2] = (byte) ((data[in] & 0x20) == 32 ? 255 : 0);
                    result[out + 3] = (byte) ((data[in] & 0x10) == 16 ? 255 : 0);
                    result[out + 4] = (byte) ((data[in] & 8) == 8 ? 255 : 0);
                    result[out + 5] = (byte) ((data[in] & 4) == 4 ? 255 : 0);
                    result[out + 6] = (byte) ((data[in] & 2) == 2 ? 255 : 0);
                    int lastIndex = out + 7;
                    if ((data[in] & 1) != 1) {
                        last = 0;
                    }
                    result[lastIndex] = (byte) last;
                }
                out += 8;
            }
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Converts grey to 3 bytes per pixel by repeating each value; rows are packed without padding,
     * unlike the stride computed by width24Bytes.
     */
    public static byte[] convert8BppTo24Bpp(byte[] data, int width, int height) {
        byte[] result = new byte[width * height * 3];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int idx = row * width + col;
                int p = idx * 3;
                result[p] = data[idx];
                result[p + 1] = data[idx];
                result[p + 2] = data[idx];
            }
        }
        return result;
    }

    /**
     * Halftones a 3-byte-per-pixel image to 1 bit per pixel. Source rows use a stride rounded up
     * to 4 bytes and mono rows a width rounded up to 32 pixels; any exception is rethrown as
     * ZebraCardException.
     */
    public static byte[] halfToneMono(byte[] image, int width, int height) throws ZebraCardException {
        try {
            int widthMonoBytes = widthMonoBytes(width);
            int width24Bytes = width24Bytes(width);
            // mono starts all zero and |height| rows are allocated; every pixel's bit is then set
            // or cleared explicitly below.
            byte[] mono = new byte[Math.abs(height) * widthMonoBytes];
            imageHalfTone(image, width24Bytes, mono, widthMonoBytes, width, height);
            return mono;
        } catch (Exception e) {
            throw new ZebraCardException(e.getLocalizedMessage(), e);
        }
    }

    /**
     * level inverts each byte and mixes them at 11, 59 and 30 per hundred (first, second and third
     * byte). Levels 255 and 0 are forced, and other levels are compared with dot_8x8_45[col %
     * 8][row % 8]. Bit writes go to byte col / 8 of the row with mask BIT[col % 8].
     */
    private static void imageHalfTone(byte[] image, int imageStride, byte[] mono, int monoStride, int width, int height) {
        for (int row = 0; row < height; row++) {
            for (int col = 0; col != width; col++) {
                int p = col * 3 + row * imageStride;
                int blue = ((contrast(image[p], 0) & 0xff) ^ 0xff) * 11;
                int green = ((contrast(image[p + 1], 0) & 0xff) ^ 0xff) * 59 + blue;
                int level = (((contrast(image[p + 2], 0) & 0xff) ^ 0xff) * 30 + green) / 100;
                if (level == 255) {
                    mono[col / 8 + row * monoStride] &= BIT[col % 8];
                } else if (level == 0) {
                    mono[col / 8 + row * monoStride] |= ~BIT[col % 8];
                } else if (level >= (dot_8x8_45[col % 8][row % 8] & 0xff)) {
                    mono[col / 8 + row * monoStride] &= BIT[col % 8];
                } else {
                    mono[col / 8 + row * monoStride] |= ~BIT[col % 8];
                }
            }
        }
    }

    /**
     * Stride of a 3-byte-per-pixel row rounded up to a multiple of 4: width 10 gives 33 & ~3 = 32,
     * and width 11 gives 36.
     */
    private static int width24Bytes(int width) {
        return width * 3 + 3 & ~3;
    }

    /**
     * Mono row bytes rounded to a multiple of 4: width 10 gives 41 / 8 = 5, which becomes 4, and
     * width 33 gives 8.
     */
    private static int widthMonoBytes(int width) {
        return (width + 31) / 8 & ~3;
    }

    /**
     * Dithers a 14-bit plane into pulse levels and packs them into the panel's buffer for the
     * given side. Columns form the outer loop and rows the inner one. Each level gets the noise
     * mask added, is clamped to 0..16319, rounded to a 7-bit pulse level ((level + 64) / 128, at
     * most 127), and its rounding error is spread to neighbors. After each column, a compensation
     * word per pulse plane is written from that plane's pulse count.
     */
    private static boolean convertK(CardSide side, short[] pMem, ZxpJobVariables.JobImageData data, RibbonPanel panel,
                                    int noise, int offset) {
        ByteBuffer buffer;
        // RibbonPanel and side pick the destination buffer, which the calling rasterize method has
        // just allocated; put writes at the buffer's current position.
        switch (panel) {
            case Yellow:
                buffer = side == CardSide.Front ? data.frontYData : data.backYData;
                break;
            case Magenta:
                buffer = side == CardSide.Front ? data.frontMData : data.backMData;
                break;
            case Cyan:
                buffer = side == CardSide.Front ? data.frontCData : data.backCData;
                break;
            case Black:
                buffer = side == CardSide.Front ? data.frontKData : data.backKData;
                break;
            case Overlay:
                buffer = side == CardSide.Front ? data.frontOData : data.backOData;
                break;
            default:
                buffer = null;
                break;
        }
        // The 786432-byte layout is 1024 columns × 8 planes × 96 bytes; column col starts at (1023
        // − col) × 768, so the last image column comes first.
        byte[] bytes = new byte[buffer.capacity()];
        boolean ok = false;
        int col = 0;
        while (col <= 1023) {
            for (int p = 0; p < pulses.length; p++) {
                pulses[p] = 0;
            }
            int row = 0;
            while (row <= 639) {
                int rowOffset = row * 1024;
                short value = pMem[rowOffset + col];
                // Dither: with noise n, mask entry e adds e·n/128 − n, so noise 0 leaves the value
                // unchanged and noise 128 adds e − 128.
                short level = (short) (mtmDefNoiseMaskTbl[row & 0xf][col & 0xf] * noise / 128 + value - noise);
                if (level >= 16319) {
                    level = 16319;
                }
                if (level < 0) {
                    level = 0;
                }
                // Example: level 8000 gives 8064 / 128 = 63, leaving an error of 8000 − 8064 = −64
                // to spread.
                short pulseLevel = (short) ((level + 64) / 128);
                // diffuse the quantization error to the neighbors
                if (row < 639 && col < 1023 && row > 0) {
                    short error = (short) (level - pulseLevel * 128);
                    int nextRowOffset = (row + 1) * 1024;
                    int below = col + nextRowOffset;
                    pMem[below] = (short) (error * 7 / 16 + pMem[below]);
                    int nextCol = col + 1;
                    int aboveRight = (row - 1) * 1024 + nextCol;
                    pMem[aboveRight] = (short) (error * 3 / 16 + pMem[aboveRight]);
                    int right = rowOffset + nextCol;
                    pMem[right] = (short) (error * 5 / 16 + pMem[right]);
                    int belowRight = nextCol + nextRowOffset;
                    pMem[belowRight] = (short) (error / 16 + pMem[belowRight]);
                }
                // set_pixel always returns true, so both loops visit every pixel.
                ok = set_pixel(bytes, offset, row, col, pulseLevel, pulses);
                if (!ok) {
                    break;
                }
                row++;
                ok = true;
            }
            if (!ok) {
                break;
            }
            // parasitic resistance compensation per pulse
            for (int p = 0; p < 8; p++) {
                // Compensation = (1 − (640 − pulses)/640 × parasiticResistance) × 65535; with
                // 0.08, 320 pulses give 0.96 × 65535 ≈ 62913.
                int compensation = (int) ((1.0F - (640 - pulses[p]) / 640.0F * (float) parasiticResistance) * 65535.0F);
                // Written big-endian into the first two bytes of plane p for this column, a word
                // set_pixel never touches, since its pixel words start at 1 and 12.
                int index = ((1023 - col) * 8 + p) * 96;
                bytes[index] = (byte) ((0xffff & compensation) >> 8 & 0xff);
                bytes[index + 1] = (byte) (compensation & 0xff);
            }
            col++;
            ok = true;
        }
        buffer.put(bytes);
        return ok;
    }

    /**
     * Sets the bit for head position row + offset in each pulse plane chosen by bits of level.
     * Within a column's 384 words, positions below 288 use even words from 12 and the rest use odd
     * words from 1, with 16 positions per word, most significant bit first; planes are 96 bytes
     * apart. Example: row 300, offset 0, col 1023 gives bit 12, mask 0x0008, bytes 2–3 of plane 0.
     */
    private static boolean set_pixel(byte[] buffer, int offset, int row, int col, short level, int[] pulseCounts) {
        int headPos = row + offset;
        int bit = headPos & 0xf;
        int lineStart = (1023 - col) * 384;
        int word = (headPos < 288 ? headPos / 16 * 2 + lineStart + 12 : (headPos - 288) / 16 * 2 + lineStart + 1) * 2;
        int mask = 1 << (15 - bit);
        // Plane order by level bit is 2, 8, always, 32, 64, 16, 4, 1, so plane 2 gets every pixel;
        // for example level 63 (bits 1, 2, 4, 8, 16, 32) sets every plane except plane 4.
        if ((level & 2) == 2) {
            // A read-modify-write of a big-endian 16-bit word, so bits set by earlier pixels in
            // the same word are kept.
            int high = (buffer[word] & 0xff) << 8;
            short value = (short) (high | buffer[word + 1] & 0xff | mask);
            buffer[word] = (byte) (value >> 8 & 0xff);
            buffer[word + 1] = (byte) (value & 0xff);
            pulseCounts[0]++;
        }
        int pos = word + 96;
        if ((level & 8) == 8) {
            int high = (buffer[pos] & 0xff) << 8;
            short value = (short) (high | buffer[pos + 1] & 0xff | mask);
            buffer[pos] = (byte) (value >> 8 & 0xff);
            buffer[pos + 1] = (byte) (value & 0xff);
            pulseCounts[1]++;
        }
        pos = word + 192;
        {
            int high = (buffer[pos] & 0xff) << 8;
            short value = (short) (high | buffer[pos + 1] & 0xff | mask);
            buffer[pos] = (byte) (value >> 8 & 0xff);
            buffer[pos + 1] = (byte) (value & 0xff);
            pulseCounts[2]++;
        }
        pos = word + 288;
        if ((level & 0x20) == 32) {
            int high = (buffer[pos] & 0xff) << 8;
            short value = (short) (high | buffer[pos + 1] & 0xff | mask);
            buffer[pos] = (byte) (value >> 8 & 0xff);
            buffer[pos + 1] = (byte) (value & 0xff);
            pulseCounts[3]++;
        }
        pos = word + 384;
        if ((level & 0x40) == 64) {
            int high = (buffer[pos] & 0xff) << 8;
            short value = (short) (high | buffer[pos + 1] & 0xff | mask);
            buffer[pos] = (byte) (value >> 8 & 0xff);
            buffer[pos + 1] = (byte) (value & 0xff);
            pulseCounts[4]++;
        }
        pos = word + 480;
        if ((level & 0x10) == 16) {
            int high = (buffer[pos] & 0xff) << 8;
            short value = (short) (high | buffer[pos + 1] & 0xff | mask);
            buffer[pos] = (byte) (value >> 8 & 0xff);
            buffer[pos + 1] = (byte) (value & 0xff);
            pulseCounts[5]++;
        }
        pos = word + 576;
        if ((level & 4) == 4) {
            int high = (buffer[pos] & 0xff) << 8;
            short value = (short) (high | buffer[pos + 1] & 0xff | mask);
            buffer[pos] = (byte) (value >> 8 & 0xff);
            buffer[pos + 1] = (byte) (value & 0xff);
            pulseCounts[6]++;
        }
        pos = word + 672;
        if ((level & 1) == 1) {
            int high = (buffer[pos] & 0xff) << 8;
            short value = (short) (mask | (high | buffer[pos + 1] & 0xff));
            buffer[pos] = (byte) (value >> 8 & 0xff);
            buffer[pos + 1] = (byte) (value & 0xff);
            pulseCounts[7]++;
        }
        return true;
    }

    /**
     * Models head heating across the image one column at a time, from 1022 down to 0, with column
     * 1023 copied unchanged. Of the 138 elements, those from 16 to 122 each cover six rows (row
     * index (e - 16) * 6 + k). Each covered row's output is its input minus the
     * element's current heat, floored at 0, and the six-row average then updates heat and storage.
     * Heat spreads to neighboring elements before the next column.
     */
    private static void thermalSmear(short[] src, short[] dest, double hgf, double hlf, double sgf, double slf,
                                     double spread) {
        // Parameter scaling: headGain = hgf·6/131072, headLoss = hlf/65536, storageGain =
        // sgf·32/65536 and storageLoss = slf/65536; for example hgf 21845 gives a head gain of
        // about 1.0.
        float headGain = (float) hgf * 6.0F / 131072.0F;
        float headLoss = (float) hlf / 65536.0F;
        float storageGain = (float) sgf * 32.0F / 65536.0F;
        float storageLoss = (float) slf / 65536.0F;
        float[] heat = new float[138];
        float[] storage = new float[138];
        for (int e = 0; e < 138; e++) {
            storage[e] = 0.0F;
            heat[e] = 0.0F;
        }
        for (int row = 0; row < 640; row++) {
            int idx = row * 1024 + 1023;
            dest[idx] = src[idx];
        }
        for (int col = 1022; col >= 0; col--) {
            for (int e = 0; e < 138; e++) {
                float h = heat[e];
                float st = storage[e];
                int sum;
                if (e >= 16 && e < 123) {
                    sum = 0;
                    for (int k = 0; k < 6; k++) {
                        int row = (e - 16) * 6 + k;
                        short value;
                        if (row < 640) {
                            value = src[row * 1024 + col];
                        } else {
                            value = 0;
                        }
                        sum += value;
                        if (row < 640) {
                            // Heat carried over from earlier columns lowers this pixel before the
                            // heat is updated with this column's values.
                            int adjusted = value - (int) h;
                            int idx = row * 1024 + col;
                            if (adjusted >= 0) {
                                dest[idx] = (short) adjusted;
                            } else {
                                dest[idx] = 0;
                            }
                        }
                    }
                } else {
                    sum = 0;
                }
                // Update order: heat moves toward the average by headGain, loss = (heat −
                // storage/32)·headLoss, storage = loss·storageGain + storage·storageLoss, and heat
                // drops by loss. Example: heat 0, storage 0, average 1200, headGain 0.5 and
                // headLoss 0.1 give 600, loss 60, heat 540.
                float newHeat = (sum / 6.0F - h) * headGain + h;
                float loss = (newHeat - st * 0.03125F) * headLoss;
                float newStorage = loss * storageGain + st * storageLoss;
                heat[e] = newHeat - loss;
                storage[e] = newStorage;
            }
            // spread the heat to the neighboring elements
            float previous = heat[0];
            int next;
            // Each inner element becomes (1 − 2s)·own + s·(left + right) using values from before
            // this pass, because previous keeps the old left value; elements 0 and 137 are left
            // unchanged.
            for (int e = 1; e < 137; e = next) {
                next = e + 1;
                float neighbors = previous + heat[next];
                float spreadFactor = (float) spread;
                previous = heat[e];
                heat[e] = (1.0F - spreadFactor * 2.0F) * previous + neighbors * spreadFactor;
            }
        }
    }

    /**
     * Measures the largest square of dark 32×32 blocks in any of the three channels and returns
     * its side in pixels. A block is dark when at least 512 of its 1024 bytes compare below
     * wrinkleDarkThreshold. The 20×32 block grid is indexed blockRow × 32 + blockCol, and the same
     * dark array is reused for each channel while maxSize keeps the best result.
     */
    private static double wrinkleScore(byte[] image) {
        boolean[] dark = new boolean[640];
        int threshold = (int) wrinkleDarkThreshold;
        int maxSize = 0;
        for (int channel = 0; channel < 3; channel++) {
            // mark 32x32 blocks in which at least half of the pixels are dark
            for (int blockRow = 0; blockRow < 20; blockRow++) {
                for (int blockCol = 0; blockCol < 32; blockCol++) {
                    int startRow = blockRow * 32;
                    int count = 0;
                    for (int row = startRow; row < (blockRow + 1) * 32; row++) {
                        for (int col = blockCol * 32; col < (blockCol + 1) * 32; col++) {
                            if ((image[(row * 1024 + col) * 3 + channel] & 0xff) < threshold) {
                                count++;
                            }
                        }
                    }
                    dark[startRow + blockCol] = count >= 512;
                }
            }
            // find the largest square of dark blocks
            for (int blockRow = 0; blockRow < 19; blockRow++) {
                for (int blockCol = 0; blockCol < 31; blockCol++) {
                    if (dark[blockRow * 32 + blockCol]) {
                        int size = 0;
                        while (true) {
                            int next = size + 1;
                            int k = 0;
                            int limit;
                            while (true) {
                                limit = size + 2;
                                if (k >= limit || !dark[blockCol + next + (blockRow + k) * 32]
                                        || !dark[blockCol + k + (blockRow + next) * 32]) {
                                    break;
                                }
                                k++;
                            }
                            if (k != limit || blockCol + next >= 31 || blockRow + next >= 19) {
                                if (k == limit) {
                                    next = limit;
                                }
                                if (next > maxSize) {
                                    maxSize = next;
                                }
                                break;
                            }
                            size = next;
                        }
                    }
                }
            }
        }
        return maxSize * 32;
    }

    /**
     * Produces the yellow panel and, unless skipBlack is set, the automatic black panel for one
     * card side from a 3-byte-per-pixel 1024×640 image. It sets the shared wrinkle curve from
     * wrinkleScore, runs yellow through applyLUT (byte 2, LUTS row 0), enhance, thermalSmear and
     * convertK, and then updates chroma. Process parameters must already be loaded.
     */
    public static boolean rasterize1(CardSide side, byte[] imageData, int offset, ZxpJobVariables.JobImageData data,
                                     boolean skipBlack, boolean unusedFlag, boolean showRegions, int unusedValue1,
                                     int unusedValue2, int unusedValue3, ImageRaster.Chroma chroma)
            throws ZebraCardException, IOException {
        if (!readLuts()) {
            return false;
        }
        short[] ss = new short[655360];
        short[] ss1 = new short[655360];
        short[] ss2 = new short[655360];
        if (side == CardSide.Front) {
            data.frontYData = ByteBuffer.allocate(786432);
            data.frontYDataLen = 786432;
        } else {
            data.backYData = ByteBuffer.allocate(786432);
            data.backYDataLen = 786432;
        }
        // Black runs first, through rasterizeKr with eKautom and the two false flags; with
        // showRegions it paints detected regions into imageData, which the wrinkle and chroma
        // steps read afterwards.
        if (!skipBlack && !rasterizeKr(side, imageData, offset, data, unusedFlag, false, PanelTypes.eKautom,
                showRegions, unusedValue1, unusedValue2, unusedValue3, DONT_USE_ADJ_PREV_METHOD,
                DONT_PRINT_GRAY_SCALE, null)) {
            throw new ZebraCardException("Internal image processing error occurred in rasterizeKr.");
        }
        double wrinkleScore = wrinkleScore(imageData);
        // Example with the defaults: a score of 256 (> 250) gives xf_Y1 38.75, xf_X1 77.5, coeff_a
        // ≈ 0.00645, coeff_b 0 and coeff_c 38.75. rasterize2 also uses these statics, so the same
        // image must go through rasterize1 first.
        if (wrinkleScore > wrinkleSizeThreshold) {
            xf_Y1 = (float) ((1.0 - wrinkleAppliedScale) * 255.0 + 0.5);
            xf_X1 = (float) (wrinkleXfactor * 2.0 * xf_Y1);
            coeff_a = xf_Y1 / (xf_X1 * xf_X1);
            coeff_b = 1.0F - xf_Y1 / xf_X1 * 2.0F;
            coeff_c = xf_Y1;
            wrinkle_Mod = true;
        } else {
            // Below the threshold the curve is the identity (a 0, b 1, c 0), and applyLUT skips it
            // in any case because wrinkle_Mod is false.
            xf_Y1 = 0.0F;
            xf_X1 = 0.0F;
            coeff_a = 0.0F;
            coeff_b = 1.0F;
            coeff_c = 0.0F;
            wrinkle_Mod = false;
        }
        applyLUT(imageData, ss, 2, 0, false, coeff_a, coeff_b, coeff_c, xf_Y1, xf_X1, wrinkle_Mod);
        PanelTypes eY = PanelTypes.eY;
        enhance(ss, ss1, eY);
        thermalSmear(ss1, ss2, procParams[eY.getValue()].hgf, procParams[eY.getValue()].hlf,
                procParams[eY.getValue()].sgf, procParams[eY.getValue()].slf, procParams[eY.getValue()].spread);
        boolean converted = convertK(side, ss2, data, RibbonPanel.Yellow, (int) procParams[eY.getValue()].noise, offset);
        if (!converted) {
            throw new ZebraCardException("Internal image processing error occurred in convertK.");
        }
        if (!findChroma(imageData, chroma)) {
            throw new ZebraCardException("Internal image processing error occurred in findChroma.");
        }
        return converted;
    }

    /**
     * Renders magenta (byte 1, LUTS row 1) and cyan (byte 0, LUTS row 2) from colorData when it is
     * present, reusing the wrinkle curve left by rasterize1, and renders the overlay through
     * rasterizeO when overlayData is present. If rasterizeO returns false, that side's overlay
     * buffer is dropped.
     */
    public static boolean rasterize2(CardSide side, byte[] colorData, byte[] overlayData, int offset,
                                     ZxpJobVariables.JobImageData data, PanelTypes overlayPanel) throws IOException {
        if (!readLuts()) {
            return false;
        }
        short[] ss = new short[655360];
        short[] ss1 = new short[655360];
        short[] ss2 = new short[655360];
        if (colorData != null) {
            if (side == CardSide.Front) {
                data.frontMData = ByteBuffer.allocate(786432);
                data.frontMDataLen = 786432;
                data.frontCData = ByteBuffer.allocate(786432);
                data.frontCDataLen = 786432;
            } else {
                data.backMData = ByteBuffer.allocate(786432);
                data.backMDataLen = 786432;
                data.backCData = ByteBuffer.allocate(786432);
                data.backCDataLen = 786432;
            }
            // Both colors share ss, ss1 and ss2; each convertK has finished with the plane before
            // the next applyLUT overwrites it.
            applyLUT(colorData, ss, 1, 1, false, coeff_a, coeff_b, coeff_c, xf_Y1, xf_X1, wrinkle_Mod);
            PanelTypes eM = PanelTypes.eM;
            enhance(ss, ss1, eM);
            thermalSmear(ss1, ss2, procParams[eM.getValue()].hgf, procParams[eM.getValue()].hlf,
                    procParams[eM.getValue()].sgf, procParams[eM.getValue()].slf, procParams[eM.getValue()].spread);
            convertK(side, ss2, data, RibbonPanel.Magenta, (int) procParams[eM.getValue()].noise, offset);
            applyLUT(colorData, ss, 0, 2, false, coeff_a, coeff_b, coeff_c, xf_Y1, xf_X1, wrinkle_Mod);
            PanelTypes eC = PanelTypes.eC;
            enhance(ss, ss1, eC);
            thermalSmear(ss1, ss2, procParams[eC.getValue()].hgf, procParams[eC.getValue()].hlf,
                    procParams[eC.getValue()].sgf, procParams[eC.getValue()].slf, procParams[eC.getValue()].spread);
            convertK(side, ss2, data, RibbonPanel.Cyan, (int) procParams[eC.getValue()].noise, offset);
        }
        if (overlayData != null && !rasterizeO(side, data, overlayData, offset, true, overlayPanel)) {
            if (side == CardSide.Front) {
                data.frontOData = null;
                data.frontODataLen = 0;
            } else {
                data.backOData = null;
                data.backODataLen = 0;
            }
        }
        return true;
    }

    /**
     * Renders the black panel with the eKd parameters through LUTS row 3 and without the wrinkle
     * curve; isSingleChannel selects a 1-byte plane instead of the first byte of 3-byte pixels.
     */
    public static boolean rasterizeKd(CardSide side, byte[] imageData, int offset, ZxpJobVariables.JobImageData data,
                                      boolean isSingleChannel) throws IOException {
        if (!readLuts()) {
            return false;
        }
        short[] ss = new short[655360];
        short[] ss1 = new short[655360];
        short[] ss2 = new short[655360];
        if (side == CardSide.Front) {
            data.frontKData = ByteBuffer.allocate(786432);
            data.frontKDataLen = 786432;
        } else {
            data.backKData = ByteBuffer.allocate(786432);
            data.backKDataLen = 786432;
        }
        applyLUT(imageData, ss, 0, 3, isSingleChannel, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, false);
        PanelTypes eKd = PanelTypes.eKd;
        enhance(ss, ss1, eKd);
        thermalSmear(ss1, ss2, procParams[eKd.getValue()].hgf, procParams[eKd.getValue()].hlf,
                procParams[eKd.getValue()].sgf, procParams[eKd.getValue()].slf, procParams[eKd.getValue()].spread);
        convertK(side, ss2, data, RibbonPanel.Black, (int) procParams[eKd.getValue()].noise, offset);
        return true;
    }

    /**
     * Renders the black panel. Fixed panel types use one parameter set: the gray image is eroded,
     * mapped with applyDefaultLUT and enhanced, optionally after useAdjPrevMethod reshapes
     * full-black pixels. eKauto and eKautom first find barcode, text and colored regions and
     * render barcodes, text and the remaining picture with separate parameter sets before merging
     * them. The result optionally goes to preview, then is smeared and packed by convertK.
     */
    public static boolean rasterizeKr(CardSide side, byte[] imageData, int offset, ZxpJobVariables.JobImageData data,
                                      boolean unusedFlag, boolean isMono, PanelTypes panelType, boolean showRegions,
                                      int unusedValue1, int unusedValue2, int unusedValue3, boolean useAdjPrevMethod,
                                      boolean printGrayScale, byte[] preview) throws IOException {
        PanelTypes smearPanel = panelType;
        boolean[] barcodeFlags;
        boolean[] textFlags;
        boolean[] coloredFlags;
        // Region maps exist only for the automatic types; every later read of barcodeFlags and the
        // other maps sits behind a check for those types.
        if (panelType != PanelTypes.eKauto && panelType != PanelTypes.eKautom) {
            barcodeFlags = null;
            textFlags = null;
            coloredFlags = null;
        } else {
            barcodeFlags = new boolean[655360];
            findBarcode(imageData, isMono, barcodeFlags, false);
            textFlags = new boolean[655360];
            coloredFlags = new boolean[655360];
            findTextRegions(imageData, isMono, textFlags, coloredFlags, false);
        }
        int erosion;
        int textErosion;
        // Erosion values: eKauto takes eK for barcodes and eKt for text, eKautom takes eKm and
        // eKtm, and other types use their own value for every edge.
        if (panelType == PanelTypes.eKauto) {
            erosion = (int) procParams[PanelTypes.eK.getValue()].erosion;
            textErosion = (int) procParams[PanelTypes.eKt.getValue()].erosion;
        } else if (panelType != PanelTypes.eKautom) {
            erosion = (int) procParams[panelType.getValue()].erosion;
            textErosion = 0;
        } else {
            erosion = (int) procParams[PanelTypes.eKm.getValue()].erosion;
            textErosion = (int) procParams[PanelTypes.eKtm.getValue()].erosion;
        }
        if (!readLuts()) {
            return false;
        }
        short[] ss = new short[655360];
        short[] ss1 = new short[655360];
        short[] ss2 = new short[655360];
        short[] ss3 = new short[655360];
        short[] ss4 = new short[655360];
        short[] ss5 = new short[655360];
        short[] ss6 = new short[655360];
        short[] ss7 = new short[655360];
        byte[] gray = new byte[655360];
        if (side == CardSide.Front) {
            data.frontKData = ByteBuffer.allocate(786432);
            data.frontKDataLen = 786432;
        } else {
            data.backKData = ByteBuffer.allocate(786432);
            data.backKDataLen = 786432;
        }
        for (int row = 0; row < 640; row++) {
            for (int col = 0; col < 1024; col++) {
                int idx = row * 1024 + col;
                if (isMono) {
                    gray[idx] = imageData[idx];
                } else {
                    int p = idx * 3;
                    // RGB input is reduced to gray with 0.299/0.587/0.114 on bytes 0, 1 and 2, as
                    // in findTextRegions.
                    gray[idx] = (byte) (int) ((imageData[p + 2] & 0xff) * 0.114F
                            + ((imageData[p + 1] & 0xff) * 0.587F + (imageData[p] & 0xff) * 0.299F));
                }
            }
        }
        // erode black pixels next to white ones
        for (int row = 0; row < 640; row++) {
            // Stops at column 1022 because each step looks one pixel to the right.
            for (int col = 0; col < 1023; col++) {
                int idx = row * 1024 + col;
                byte b = gray[idx];
                // A black pixel (0) with a white (255) neighbor on either side takes an erosion
                // value: barcode pixels and fixed panel types use erosion, and other pixels in the
                // automatic types use textErosion.
                if (b == 0 && (gray[idx + 1] & 0xff) == 255) {
                    if (panelType != PanelTypes.eKauto && panelType != PanelTypes.eKautom || barcodeFlags[idx]) {
                        gray[idx] = (byte) erosion;
                    } else {
                        gray[idx] = (byte) textErosion;
                    }
                } else if ((b & 0xff) == 255) {
                    int next = idx + 1;
                    if (gray[next] == 0) {
                        if (panelType != PanelTypes.eKauto && panelType != PanelTypes.eKautom || barcodeFlags[next]) {
                            gray[next] = (byte) erosion;
                        } else {
                            gray[next] = (byte) textErosion;
                        }
                    }
                }
            }
        }
        // ss now holds (255 − gray)·64, so 16320 marks full black.
        applyDefaultLUT(gray, ss, 0, true);
        if (panelType != PanelTypes.eKauto && panelType != PanelTypes.eKautom) {
            // Each full-black pixel becomes 16383, or 14383 when both vertical neighbors are full
            // black, minus 4000 if the right neighbor is full black and another 4000 if either of
            // the next two is; all other pixels become 0. Example: a pixel inside a solid area
            // gets 14383 − 8000 = 6383, and an isolated pixel keeps 16383.
            if (useAdjPrevMethod) {
                for (int row = 0; row < 640; row++) {
                    for (int col = 0; col < 1024; col++) {
                        int idx = row * 1024 + col;
                        if (ss[idx] == 16320) {
                            short right = col < 1023 ? ss[idx + 1] : 0;
                            short right2 = col < 1022 ? ss[idx + 2] : 0;
                            short below = row < 639 ? ss[(row + 1) * 1024 + col] : 0;
                            short above = row > 0 ? ss[(row - 1) * 1024 + col] : 0;
                            int value;
                            if (below == 16320 && above == 16320) {
                                value = 14383;
                            } else {
                                value = 16383;
                            }
                            if (right == 16320) {
                                value -= 4000;
                            }
                            if (right == 16320 || right2 == 16320) {
                                value -= 4000;
                            }
                            ss3[idx] = (short) value;
                        } else {
                            ss3[idx] = 0;
                        }
                    }
                }
                enhance(ss3, ss4, panelType);
            } else {
                enhance(ss, ss4, panelType);
            }
        } else {
            // split the image into barcode, text and picture parts
            for (int row = 0; row < 640; row++) {
                for (int col = 0; col < 1024; col++) {
                    int idx = row * 1024 + col;
                    // Barcode pixels go only to ss1 and colored pixels to ss2. For colored pixels
                    // that are not text, ss is cleared when no uncolored pixel lies within 3
                    // pixels, when the smallest such value is 0, or within 4 pixels of the edge;
                    // otherwise the pixel keeps its own value.
                    if (barcodeFlags[idx]) {
                        ss1[idx] = ss[idx];
                        ss2[idx] = 0;
                        ss[idx] = 0;
                        // showRegions whitens barcode and colored pixels in imageData by setting
                        // all three bytes to 0xFF.
                        if (showRegions) {
                            int p = idx * 3;
                            imageData[p + 2] = -1;
                            imageData[p + 1] = -1;
                            imageData[p] = -1;
                        }
                    } else if (coloredFlags[idx]) {
                        ss2[idx] = ss[idx];
                        ss1[idx] = 0;
                        if (textFlags[idx]) {
                            ss[idx] = 0;
                        } else {
                            int min;
                            if (row > 3 && col > 3 && (row < 636 && col < 1020)) {
                                min = 1000000;
                                for (int r = row - 3; r <= row + 3; r++) {
                                    for (int c = col - 3; c <= col + 3; c++) {
                                        int neighbor = r * 1024 + c;
                                        if (!coloredFlags[neighbor]) {
                                            short value = ss[neighbor];
                                            if (value < min) {
                                                min = value;
                                            }
                                        }
                                    }
                                }
                            } else {
                                min = 0;
                            }
                            if (min == 1000000) {
                                ss[idx] = 0;
                            } else if (min == 0) {
                                ss[idx] = 0;
                            }
                        }
                        if (showRegions) {
                            int p = idx * 3;
                            imageData[p + 2] = -1;
                            imageData[p + 1] = -1;
                            imageData[p] = -1;
                        }
                    } else {
                        ss1[idx] = 0;
                        ss2[idx] = 0;
                        // Plain picture pixels stay in ss only with printGrayScale.
                        if (!printGrayScale) {
                            ss[idx] = 0;
                        }
                    }
                }
            }
            // The picture part is sharpened with the configured radius and amount before the
            // sub-pixel rendering below.
            unsharpMask16(ss, pixelBlendUnsharpRadius, pixelBlendUnsharpAmount);
            PanelTypes textPanel;
            PanelTypes pixelPanel;
            // eKauto uses eK, eKt and eKp and eKautom uses eKm, eKtm and eKpm for barcode, text
            // and picture; the barcode set also drives thermalSmear and convertK.
            if (panelType == PanelTypes.eKauto) {
                smearPanel = PanelTypes.eK;
                textPanel = PanelTypes.eKt;
                pixelPanel = PanelTypes.eKp;
            } else {
                smearPanel = PanelTypes.eKm;
                textPanel = PanelTypes.eKtm;
                pixelPanel = PanelTypes.eKpm;
            }
            enhance(ss1, ss5, smearPanel);
            enhance(ss2, ss6, textPanel);
            for (int row = 0; row < 640; row++) {
                for (int col = 0; col < 1024; col++) {
                    ss3[row * 1024 + col] = 0;
                }
            }
            // render the picture part as a sub-pixel pattern
            for (int i = 1; i < 698; i += 3) {
                for (int j = 1; j < 1117; j += 4) {
                    int shifted = j / 4 + i;
                    int colGroup = j / 12;
                    int rowGroup = i / 12;
                    int row = shifted - colGroup * 3 - rowGroup;
                    int col = i / 3 + j - rowGroup * 4 - colGroup;
                    int rowEnd = row + 1;
                    // Only cells whose 3×4 block (rows row − 1..row + 1, columns col − 1..col + 2)
                    // fits in the image are drawn, and the block average is its sum / 12.
                    if (rowEnd < 640) {
                        int colEnd = col + 2;
                        if (colEnd < 1024) {
                            double upRight = 0.0;
                            double sum = 0.0;
                            for (int c = col - 1; c <= colEnd; c++) {
                                for (int r = row - 1; r <= rowEnd; r++) {
                                    sum += (double) ss[r * 1024 + c];
                                }
                            }
                            double average = sum / 12.0;
                            int center = row * 1024 + col;
                            double centerValue;
                            double upLeft;
                            double down;
                            double up;
                            double left;
                            double right;
                            double right2;
                            // Averages of 256 or less leave the cell empty. Above that, level = 3
                            // × average × 12500/16384 (0..37500) is split over seven outer
                            // positions, each taking its 12500-wide slice in the order right,
                            // left, up, down, up-right, up-left, right2, while the center gets
                            // 16000. Example: average 8192 gives level 18750, so right and left
                            // get 12500, up 6250 and the rest 0.
                            if (average > 256.0) {
                                double level = (int) (3.0 * (average / 16384.0 * 12500.0));
                                upLeft = level - 31250.0;
                                up = level - 12500.0;
                                double upRightRaw = level - 25000.0;
                                left = level - 6250.0;
                                right = level - 0.0;
                                right2 = level - 37500.0;
                                down = level - 18750.0;
                                if (down < 0.0) {
                                    down = 0.0;
                                }
                                if (down > 12500.0) {
                                    down = 12500.0;
                                }
                                if (left < 0.0) {
                                    left = 0.0;
                                }
                                if (left > 12500.0) {
                                    left = 12500.0;
                                }
                                if (right < 0.0) {
                                    right = 0.0;
                                }
                                if (right > 12500.0) {
                                    right = 12500.0;
                                }
                                if (right2 < 0.0) {
                                    right2 = 0.0;
                                }
                                if (right2 > 12500.0) {
                                    right2 = 12500.0;
                                }
                                if (upLeft < 0.0) {
                                    upLeft = 0.0;
                                }
                                if (upLeft > 12500.0) {
                                    upLeft = 12500.0;
                                }
                                if (up < 0.0) {
                                    up = 0.0;
                                }
                                if (up > 12500.0) {
                                    up = 12500.0;
                                }
                                if (!(upRightRaw < 0.0)) {
                                    upRight = upRightRaw;
                                }
                                if (upRight > 12500.0) {
                                    upRight = 12500.0;
                                }
                                centerValue = 16000.0;
                            } else {
                                upLeft = 0.0;
                                right = 0.0;
                                upRight = 0.0;
                                centerValue = 0.0;
                                up = 0.0;
                                right2 = 0.0;
                                down = 0.0;
                                left = 0.0;
                            }
                            // All twelve positions of the 3×4 block are written, four of them
                            // always 0.
                            ss3[center - 1025] = (short) (int) upLeft;
                            ss3[center - 1024] = (short) (int) up;
                            ss3[center - 1023] = (short) (int) upRight;
                            ss3[center - 1022] = 0;
                            ss3[center - 1] = (short) (int) left;
                            ss3[center] = (short) (int) centerValue;
                            ss3[center + 1] = (short) (int) right;
                            ss3[center + 2] = (short) (int) right2;
                            ss3[center + 1023] = 0;
                            ss3[center + 1024] = (short) (int) down;
                            ss3[center + 1025] = 0;
                            ss3[center + 1026] = 0;
                        }
                    }
                }
            }
            // The picture part is enhanced with the picture panel's parameters into ss4, which the
            // merge below updates.
            enhance(ss3, ss4, pixelPanel);
            // merge the barcode, text and picture parts
            for (int row = 0; row < 640; row++) {
                for (int col = 0; col < 1024; col++) {
                    int idx = row * 1024 + col;
                    // Merge: barcode pixels take the larger of the picture and barcode renders,
                    // text pixels the text render, colored non-text pixels 70% text plus 30%
                    // picture, and all other pixels keep the picture render.
                    if (barcodeFlags[idx]) {
                        short pixel = ss4[idx];
                        short barcode = ss5[idx];
                        if (pixel < barcode) {
                            ss4[idx] = barcode;
                        }
                    } else if (textFlags[idx]) {
                        ss4[idx] = ss6[idx];
                    } else if (coloredFlags[idx]) {
                        float pixelPart = ss4[idx] * 0.3F;
                        ss4[idx] = (short) (int) (ss6[idx] * 0.7F + pixelPart);
                    }
                }
            }
        }
        // preview is flipped vertically with 3 bytes per pixel, using gray = 255 − ss4 × 255/20000
        // clamped to 0..255; for example 10000 gives 128, and 20000 or more gives 0.
        if (preview != null) {
            for (int row = 0; row < 640; row++) {
                for (int col = 0; col < 1024; col++) {
                    int p = ((639 - row) * 1024 + col) * 3;
                    int value = 255 - ss4[row * 1024 + col] * 255 / 20000;
                    if (value > 255) {
                        value = 255;
                    }
                    if (value < 0) {
                        value = 0;
                    }
                    byte b = (byte) value;
                    preview[p + 2] = b;
                    preview[p + 1] = b;
                    preview[p] = b;
                }
            }
        }
        // For fixed panel types smearPanel is still panelType, so their own parameters are used
        // here.
        thermalSmear(ss4, ss7, procParams[smearPanel.getValue()].hgf, procParams[smearPanel.getValue()].hlf,
                procParams[smearPanel.getValue()].sgf, procParams[smearPanel.getValue()].slf,
                procParams[smearPanel.getValue()].spread);
        convertK(side, ss7, data, RibbonPanel.Black, (int) procParams[smearPanel.getValue()].noise, offset);
        return true;
    }

    /**
     * Renders the overlay panel: the overlay plane is mapped with applyDefaultLUT, so light values
     * become low levels, then enhanced, smeared and packed using panelType's parameters.
     */
    public static boolean rasterizeO(CardSide side, ZxpJobVariables.JobImageData data, byte[] overlayData, int offset,
                                     boolean isSingleChannel, PanelTypes panelType) throws IOException {
        if (!readLuts()) {
            return false;
        }
        short[] ss = new short[655360];
        short[] ss1 = new short[655360];
        short[] ss2 = new short[655360];
        if (side == CardSide.Front) {
            data.frontOData = ByteBuffer.allocate(786432);
            data.frontODataLen = 786432;
        } else {
            data.backOData = ByteBuffer.allocate(786432);
            data.backODataLen = 786432;
        }
        applyDefaultLUT(overlayData, ss, 0, isSingleChannel);
        enhance(ss, ss1, panelType);
        thermalSmear(ss1, ss2, procParams[panelType.getValue()].hgf, procParams[panelType.getValue()].hlf,
                procParams[panelType.getValue()].sgf, procParams[panelType.getValue()].slf,
                procParams[panelType.getValue()].spread);
        convertK(side, ss2, data, RibbonPanel.Overlay, (int) procParams[panelType.getValue()].noise, offset);
        return true;
    }

    /**
     * Loads the look-up tables named by setLutsFilenames, each one at most once until its name
     * changes; reading the main table reloads the Kd table too. The main file supplies three
     * values per line for rows 0 to 2 and the Kd file one value per entry for row 3, each row
     * holding at most 256 entries. Resources come from
     * /resources/ on the classpath or, failing that, from a resources folder next to the jar. It
     * returns true or throws.
     */
    public static boolean readLuts() throws IOException {
        Scanner scanner = null;
        InputStream stream = null;
        try {
            int index = 0;
            if (!readLuts) {
                // The array is replaced only when the main file is read, and the Kd block below
                // then reads its file again into row 3 of the new array.
                LUTS = new double[4][256];
                readLutsKd = false;
                Locale locale = Locale.US;
                stream = ImageRaster.class.getResourceAsStream("/resources/" + currentLutsFilename);
                if (stream == null) {
                    String jarFilePath = FileUtils.getJarFilePath(Raster.class);
                    String separator = File.separator;
                    String path = jarFilePath + separator + "resources" + separator + currentLutsFilename;
                    stream = new FileInputStream(path);
                }
                scanner = new Scanner(stream);
                // Locale.US makes the scanner read '.' as the decimal separator whatever the
                // default locale is.
                scanner.useLocale(locale);
                int lutIndex = 0;
                while (scanner.hasNextDouble()) {
                    // The three reads per line assume complete lines, since hasNextDouble guards
                    // only the first one.
                    LUTS[0][lutIndex] = scanner.nextDouble();
                    LUTS[1][lutIndex] = scanner.nextDouble();
                    LUTS[2][lutIndex] = scanner.nextDouble();
                    lutIndex++;
                }
                scanner.close();
                scanner = null;
                IOUtils.closeQuietly(stream);
                stream = null;
                readLuts = true;
            }
            if (!readLutsKd) {
                Locale locale = Locale.US;
                stream = ImageRaster.class.getResourceAsStream("/resources/" + currentLutsKdFilename);
                if (stream == null) {
                    String jarFilePath = FileUtils.getJarFilePath(Raster.class);
                    String separator = File.separator;
                    String path = jarFilePath + separator + "resources" + separator + currentLutsKdFilename;
                    stream = new FileInputStream(path);
                }
                scanner = new Scanner(stream);
                scanner.useLocale(locale);
                while (scanner.hasNextDouble()) {
                    LUTS[3][index] = scanner.nextDouble();
                    index++;
                }
                readLutsKd = true;
            }
            return true;
        } catch (URISyntaxException e) {
            // A URISyntaxException from the try block is rethrown as IOException, so callers
            // handle a single exception type.
            throw new IOException(e.getLocalizedMessage(), e);
        } finally {
            if (scanner != null) {
                scanner.close();
            }
            IOUtils.closeQuietly(stream);
        }
    }

    /**
     * Loads per-panel parameters once per process; later calls return true without reading,
     * whatever fileName they pass. Non-numeric tokens are skipped before each number, so the file
     * may carry labels. Layout: for each of 18 panels scale, bias, sharp, noise, erosion, hgf,
     * hlf, sgf, slf and spread; then 13 kernel taps per panel; then parasitic resistance, wrinkle
     * dark threshold, wrinkle size threshold, wrinkle applied scale, wrinkle x factor, unsharp
     * radius and unsharp amount.
     */
    public static boolean readProcessParams(String fileName) throws IOException {
        Scanner scanner = null;
        InputStream stream = null;
        try {
            if (readProcParams) {
                return true;
            }
            procParams = new ProcessParams[N_PANEL_TYPES];
            // Called on the fresh array, so all 18 entries exist with userScale 1 and userBias 0
            // before any values are read.
            resetUserScaleBiases();
            Locale locale = Locale.US;
            stream = ImageRaster.class.getResourceAsStream("/resources/" + fileName);
            if (stream == null) {
                String jarFilePath = FileUtils.getJarFilePath(Raster.class);
                String separator = File.separator;
                String path = jarFilePath + separator + "resources" + separator + fileName;
                stream = new FileInputStream(path);
            }
            scanner = new Scanner(stream);
            scanner.useLocale(locale);
            // The panel loop stops early if the scanner runs out of tokens, and entries it does
            // not reach keep their zero values.
            for (int i = 0; scanner.hasNext() && i < N_PANEL_TYPES; i++) {
                if (procParams[i] == null) {
                    procParams[i] = new ProcessParams(0);
                }
                while (!scanner.hasNextDouble()) {
                    scanner.next();
                }
                procParams[i].scale = scanner.nextDouble();
                while (!scanner.hasNextDouble()) {
                    scanner.next();
                }
                procParams[i].bias = scanner.nextDouble();
                while (!scanner.hasNextDouble()) {
                    scanner.next();
                }
                procParams[i].sharp = scanner.nextDouble();
                while (!scanner.hasNextDouble()) {
                    scanner.next();
                }
                procParams[i].noise = scanner.nextDouble();
                while (!scanner.hasNextDouble()) {
                    scanner.next();
                }
                procParams[i].erosion = scanner.nextDouble();
                while (!scanner.hasNextDouble()) {
                    scanner.next();
                }
                procParams[i].hgf = scanner.nextDouble();
                while (!scanner.hasNextDouble()) {
                    scanner.next();
                }
                procParams[i].hlf = scanner.nextDouble();
                while (!scanner.hasNextDouble()) {
                    scanner.next();
                }
                procParams[i].sgf = scanner.nextDouble();
                while (!scanner.hasNextDouble()) {
                    scanner.next();
                }
                procParams[i].slf = scanner.nextDouble();
                while (!scanner.hasNextDouble()) {
                    scanner.next();
                }
                procParams[i].spread = scanner.nextDouble();
            }
            for (int i = 0; scanner.hasNext() && i < N_PANEL_TYPES; i++) {
                if (procParams[i] == null) {
                    procParams[i] = new ProcessParams(0);
                }
                for (int k = 0; k < N_KERN_COEFF; k++) {
                    while (!scanner.hasNextDouble()) {
                        scanner.next();
                    }
                    procParams[i].kern[k] = scanner.nextDouble();
                }
            }
            // The seven global values follow the kernel block in this fixed order.
            while (!scanner.hasNextDouble()) {
                scanner.next();
            }
            parasiticResistance = scanner.nextDouble();
            while (!scanner.hasNextDouble()) {
                scanner.next();
            }
            wrinkleDarkThreshold = scanner.nextDouble();
            while (!scanner.hasNextDouble()) {
                scanner.next();
            }
            wrinkleSizeThreshold = scanner.nextDouble();
            while (!scanner.hasNextDouble()) {
                scanner.next();
            }
            wrinkleAppliedScale = scanner.nextDouble();
            while (!scanner.hasNextDouble()) {
                scanner.next();
            }
            wrinkleXfactor = scanner.nextDouble();
            while (!scanner.hasNextDouble()) {
                scanner.next();
            }
            pixelBlendUnsharpRadius = scanner.nextDouble();
            while (!scanner.hasNextDouble()) {
                scanner.next();
            }
            pixelBlendUnsharpAmount = scanner.nextDouble();
            // The flag is set only after every value has been read, so a failure lets the next
            // call try again.
            readProcParams = true;
            return true;
        } catch (URISyntaxException e) {
            throw new IOException(e.getLocalizedMessage(), e);
        } finally {
            if (scanner != null) {
                scanner.close();
            }
            IOUtils.closeQuietly(stream);
        }
    }

    /**
     * Restores userScale 1 and userBias 0 for all 18 panels, creating missing entries; it does
     * nothing while procParams is still null.
     */
    public static void resetUserScaleBiases() {
        if (procParams != null) {
            for (int i = 0; i < N_PANEL_TYPES; i++) {
                if (procParams[i] == null) {
                    procParams[i] = new ProcessParams(0);
                }
                ProcessParams params = procParams[i];
                params.userBias = 0.0;
                params.userScale = 1.0;
            }
        }
    }

    /**
     * A loaded flag is cleared only when its name differs, so repeated calls with the same names
     * keep the cached tables.
     */
    public static void setLutsFilenames(String currentLutsFilename, String currentLutsKdFilename) {
        if (!currentLutsFilename.equals(Raster.currentLutsFilename)) {
            readLuts = false;
            Raster.currentLutsFilename = currentLutsFilename;
        }
        if (!currentLutsKdFilename.equals(Raster.currentLutsKdFilename)) {
            readLutsKd = false;
            Raster.currentLutsKdFilename = currentLutsKdFilename;
        }
    }

    /**
     * Overrides the user factors used by enhance, whose output is (sum + pixel) × scale·userScale
     * + scale·userBias·16383 + 64·bias. procParams must be loaded, and panelIndex is a PanelTypes
     * value from 0 to 17.
     */
    public static void setUserScaleBias(int panelIndex, double userScale, double userBias) {
        ProcessParams params = procParams[panelIndex];
        params.userBias = userBias;
        params.userScale = userScale;
    }

    /**
     * Eight compass directions, clockwise from north; the values index RIndexTable and CIndexTable
     * and wrap modulo 8 in oppositeDir and clockwiseDir.
     */
    public enum Direction {
        Dir_N(0),
        Dir_NE(1),
        Dir_E(2),
        Dir_SE(3),
        Dir_S(4),
        Dir_SW(5),
        Dir_W(6),
        Dir_NW(7);

        private final int value;

        Direction(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Ribbon panel whose buffer convertK fills; Yellow, Magenta, Cyan, Black and Overlay each have
     * a front and a back buffer in JobImageData.
     */
    public enum RibbonPanel {
        Yellow,
        Magenta,
        Cyan,
        Black,
        Overlay
    }

    /**
     * Parameter sets, identified by their index into procParams; eKauto and eKautom (18, 19) lie
     * beyond its 18 entries and serve only as modes in rasterizeKr.
     */
    public enum PanelTypes {
        eY(0),
        eM(1),
        eC(2),
        eKd(3),
        eK(4),
        eKdiff(5),
        eKhalf(6),
        eKp(7),
        eKtw(8),
        eO(9),
        eO2(10),
        eKt(11),
        eKm(12),
        eKdiffm(13),
        eKhalfm(14),
        eKpm(15),
        eKtm(16),
        eKwr(17),
        eKauto(18),
        eKautom(19);

        private final int value;

        PanelTypes(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
