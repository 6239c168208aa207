/*
 * Adjusts hue, saturation and lightness of packed RGB or RGBA pixel rows, with separate settings
 * for six hue regions plus one setting applied to all of them. Callers fill the hs arrays and
 * overlap, then call hue_saturation_calculate_transfers to build per-region lookup tables, then
 * call hue_saturation. Each pixel is converted to an integer HSL form with every component on a
 * 0..255 scale. Its hue selects a region, whose tables remap the three components, optionally
 * blending two neighbouring regions, and the result is converted back to RGB. The tables live in
 * the shared hs object, so changed settings take effect only after the tables are recalculated.
 */
package com.zebra.sdk.common.card.graphics.image.internal;

import com.zebra.sdk.common.card.graphics.containers.internal.HSL;
import com.zebra.sdk.common.card.graphics.containers.internal.RGB;
import com.zebra.sdk.common.card.graphics.enumerations.internal.GimpHueRange;

public class HueSaturation {

    /**
     * Byte offsets of each channel within one pixel; pixels are read and written in red, green,
     * blue, alpha order.
     */
    final int RED_PIX = 0;
    final int GREEN_PIX = 1;
    final int BLUE_PIX = 2;
    final int ALPHA_PIX = 3;

    public Hue_Saturation hs;

    public HueSaturation() {
        hs = new Hue_Saturation();
        hs.overlap = 0.0;

        // Each of the six regions gets one 256-entry table per channel. Until
        // hue_saturation_calculate_transfers fills them they hold zeros, and hue_saturation would
        // then turn every pixel black.
        for (int i = 0; i < hs.hue_transfer.length; i++) {
            hs.hue_transfer[i] = new int[256];
            hs.lightness_transfer[i] = new int[256];
            hs.saturation_transfer[i] = new int[256];
        }

        for (int j = GimpHueRange.GIMP_ALL_HUES.getValue(); j <= GimpHueRange.GIMP_MAGENTA_HUES.getValue(); j++) {
            hs.hue[j] = 0.0;
            hs.lightness[j] = 0.0;
            hs.saturation[j] = 0.0;
        }
    }

    private int round(double f) {
        // Rounds half up for non-negative input; a negative value is truncated toward zero after
        // adding 0.5, so -0.7 gives 0.
        return (int)(f + 0.5);
    }

    private int clamp(int x, int min, int max) {
        if (x < min) {
            return min;
        } else if (x > max) {
            return max;
        } else {
            return x;
        }
    }

    private int gimp_hsl_value_int(double n1, double n2, double hue) {
        double value;

        // Hue is on a 0..255 circle and is shifted back by at most one turn, which covers the plus
        // and minus 85 offsets passed in by gimp_hsl_to_rgb_int.
        if (hue > 255) {
            hue = hue - 255;
        } else if (hue < 0) {
            hue = hue + 255;
        }

        // Piecewise curve: it rises from n1 to n2 over 0..42.5, stays at n2 up to 127.5, and falls
        // back to n1 by 170. For example n1 0, n2 1 and hue 21.25 give 0.5, returned as 128.
        if (hue < 42.5) {
            value = n1 + (n2 - n1) * (hue / 42.5);
        } else if (hue < 127.5) {
            value = n2;
        } else if (hue < 170) {
            value = n1 + (n2 - n1) * ((170 - hue) / 42.5);
        } else {
            value = n1;
        }

        return round(value * 255.0);
    }

    /**
     * Converts in place: afterwards red holds hue, green holds saturation and blue holds
     * lightness, each 0..255. Pure red 255,0,0 gives l 127.5, s 255 and h 0, stored as 0,255,128.
     */
    private void gimp_rgb_to_hsl_int(RGB rgb)
    {
        int red = rgb.red;
        int green = rgb.green;
        int blue = rgb.blue;
        int min, max, delta;
        double h, l, s;

        if (red > green) {
            max = Math.max(red, blue);
            min = Math.min(green, blue);
        } else {
            max = Math.max(green, blue);
            min = Math.min(red, blue);
        }

        l = (max + min) / 2.0;
        if (max == min)
        {
            s = 0.0;
            h = 0.0;
        }
        else
        {
            delta = (max - min);

            // Saturation divides the spread either by the sum or by its complement against 511,
            // depending on which half of the lightness range the pixel lies in.
            if (l < 128)
                s = 255 * (double) delta / (double) (max + min);
            else
                s = 255 * (double) delta / (double) (511 - max - min);

            if (red == max)
                h = (double) (green - blue) / delta;
            else if (green == max)
                h = 2.0 + (double) (blue - red) / delta;
            else
                h = 4.0 + (double) (red - green) / delta;

            // The sextant value ranges from -1 to 5. Multiplying by 42.5 (255/6) places hue on the
            // 0..255 circle, and negative results wrap up by 255.
            h *= 42.5;

            if (h < 0)
                h += 255;
            else if (h > 255)
                h -= 255;
        }

        rgb.red = (0xFF & round(h));
        rgb.green = (0xFF & round(s));
        rgb.blue = (0xFF & round(l));
    }

    /**
     * Inverse of gimp_rgb_to_hsl_int, also in place: the hue, saturation and lightness fields
     * receive red, green and blue. Tracing 0,255,128: m2 is 1.0 and m1 is 128/127.5 - 1, so red
     * reads the plateau and gives 255, while green and blue each give round(1.0) = 1.
     */
    public void gimp_hsl_to_rgb_int(HSL hsl) {
        double h = hsl.hue;
        double s = hsl.saturation;
        double l = hsl.lightness;
        double m1, m2, r, g, b;

        // Zero saturation is gray, so all three channels take the lightness.
        if (s == 0) {
            r = l;
            g = l;
            b = l;
            hsl.hue = (int)g;
            hsl.lightness = (int)b;
            hsl.saturation = (int)r;
            return;
        }

        if (l < 128)
            m2 = (l * (255 + s)) / 65025.0;
        else
            m2 = (l + s - (l * s) / 255.0) / 255.0;

        // m1 and m2 are the low and high channel levels on a 0..1 scale. The offsets of 85, a
        // third of the circle, select red and blue.
        m1 = (l / 127.5) - m2;

        hsl.hue = gimp_hsl_value_int (m1, m2, h + 85);
        hsl.saturation = gimp_hsl_value_int (m1, m2, h);
        hsl.lightness = gimp_hsl_value_int (m1, m2, h - 85);
    }

    /**
     * Returns a new array the same length as pixels; bytes of a row beyond width*byteCount, such
     * as line padding, stay zero. byteCount must be at least 3, and a byteCount of 4 means the
     * fourth byte is alpha, which is copied unchanged.
     */
    public byte[] hue_saturation (int width, int height, int byteCount, int bytesPerLine, byte[] pixels ) {

        byte[] optPixels = new byte[pixels.length];
        boolean interpolate = false;
        int r2 = 0;
        int h = 0, hue;
        float c_r1 = 0.0f, c_r2 = 0.0f;

        // Upper hue bound of each region on the 0..255 circle; entry 6 catches hues above 234,
        // which are treated as region 0.
        int [] map = { 21, 64, 106, 149, 192, 234, 255 };
        float crossover;
        boolean hasAlpha =(byteCount == 4);

        int srcLine = 0;
        int dstLine = 0;
        int src, dst;
        int j = 0;
        int k = 0;
        RGB rgb = new RGB();
        HSL hsl = new HSL();

        // Overlap is a percentage of 21, half the width of a region, so an overlap of 50 gives a
        // crossover band of 10.5 on each side of a boundary.
        crossover = (float) ((this.hs.overlap / 100) * 21);

        while(height-- != 0) {
            for(j = width, src = srcLine, dst = dstLine; j -- != 0; src += byteCount, dst += byteCount) {
                rgb.red = pixels[src+RED_PIX] & 0xFF;
                rgb.green = pixels[src+GREEN_PIX] & 0xFF;
                rgb.blue = pixels[src+BLUE_PIX] & 0xFF;

                gimp_rgb_to_hsl_int(rgb);

                // Fallback used when no bound matches, for example a hue of 255 with zero
                // crossover; it is then reset to region 0 below.
                h = (rgb.red + 21) / 6;

                // Example with crossover 10.5: hue 100 first passes at k 2 (below 116.5) and lies
                // above 95.5, so c_r2 is 4.5/21, about 0.21, and region 2 is blended with region
                // 3.
                for(k = 0; k < 7; k++) {
                    if(rgb.red < map[k] + crossover)
                    {
                        h = k; // 0..5
                        // Near a region boundary: blend this region with the next one
                        if (crossover > 1.0 && rgb.red > (map[k] - crossover)) {
                            c_r2 = (float) ((rgb.red - map[k] + crossover) / (2.0 * crossover));
                            c_r1 = (float) (1.0 - c_r2);
                            r2 = k + 1;
                            interpolate = true;
                        } else {
                            interpolate = false;
                        }
                        break;
                    }
                }
                // Region 6 is the top of the red range and reuses region 0 without blending; a
                // blend partner past region 5 likewise wraps to 0.
                if (h>=6){
                    h = 0;
                    interpolate = false;
                }
                if (r2 >= 6) r2 = 0;

                if(interpolate){
                    int hue1 = this.hs.hue_transfer[h][rgb.red];
                    int hue2 = this.hs.hue_transfer[r2][rgb.red];

                    // A difference of half the circle or more is taken as a wrap-around, so hue2
                    // is lifted by 255 and the weighted sum is reduced modulo 255.
                    if((hue1-hue2)<-127 || (hue1-hue2)>=128){
                        // The two hues lie on opposite sides of the wrap-around point
                        hue2 += 255;
                        hue = (int) (hue2 * c_r2 + hue1 * c_r1) % 255;
                        rgb.red = hue;
                        rgb.green = (int) (this.hs.saturation_transfer[r2][rgb.green] * c_r2 + this.hs.saturation_transfer[h][rgb.green] * c_r1);
                        rgb.blue = (int) (this.hs.lightness_transfer[r2][rgb.blue] * c_r2 + this.hs.lightness_transfer[h][rgb.blue] * c_r1);
                    } else {
                        hue = (int) (hue2 * c_r2 + hue1 * c_r1);
                        rgb.red = hue;
                        rgb.green = (int) (this.hs.saturation_transfer[r2][rgb.green] * c_r2 + this.hs.saturation_transfer[h][rgb.green] * c_r1);
                        rgb.blue = (int) (this.hs.lightness_transfer[r2][rgb.blue] * c_r2 + this.hs.lightness_transfer[h][rgb.blue] * c_r1);
                    }
                }
                else
                {
                    hue = this.hs.hue_transfer[h][rgb.red & 0xFF];
                    rgb.red = hue;
                    rgb.green = this.hs.saturation_transfer[h][rgb.green & 0xFF];
                    rgb.blue = this.hs.lightness_transfer[h][rgb.blue & 0xFF];
                }

                // Masking keeps each component in 0..255 before the back conversion.
                hsl.hue = (rgb.red & 0xFF);
                hsl.saturation = (rgb.green & 0xFF);
                hsl.lightness = (rgb.blue & 0xFF);

                gimp_hsl_to_rgb_int(hsl);

                optPixels[dst+RED_PIX] = (byte) (hsl.hue);
                optPixels[dst+GREEN_PIX] = (byte) (hsl.saturation);
                optPixels[dst+BLUE_PIX] = (byte) (hsl.lightness);

                if (hasAlpha) {
                    optPixels[dst+ALPHA_PIX] = pixels[src+ALPHA_PIX];
                }
            }
            // Source and destination use the same row stride.
            srcLine += bytesPerLine;
            dstLine += bytesPerLine;
        }
        return optPixels;
    }

    /**
     * Must run after the hs settings change and before hue_saturation. Each region i combines
     * entry 0, which applies to all hues, with its own entry i+1.
     */
    public void hue_saturation_calculate_transfers(){
        int i,j,lum,hue;
        double[] h;
        double[] lightness;
        double[] saturation;

        for (i = 0; i < 6; i++) {
            for (j = 0; j < 256; j++) {
                h = hs.hue;

                // The hue shift is given in degrees, scaled to the 0..255 circle, truncated, and
                // then wrapped once. For example 90 degrees gives 63, so input 200 maps to 263 -
                // 255 = 8.
                hue = (int) (((h[0] + h[i + 1]) * 255 / 360)) + j;
                if (hue < 0) {
                    hs.hue_transfer[i][j] = hue + 255;
                } else if(hue > 255) {
                    hs.hue_transfer[i][j] = hue - 255;
                } else {
                    hs.hue_transfer[i][j] = hue;
                }

                lightness = hs.lightness;
                // A lightness percentage maps to -127..127 per 100 percent; negative values scale
                // toward 0 and positive values pull toward 255. At 50 percent lum is 63, and input
                // 100 maps to 100 + 155*63/255 = 138.
                lum = (int) (((lightness[0] + lightness[i+1]) * 127) / 100);
                lum = clamp (lum, -255, 255);

                if (lum < 0){
                    hs.lightness_transfer[i][j] = (j * (255 + lum)) / 255;
                } else {
                    hs.lightness_transfer[i][j] = j + (((255 - j) * lum) / 255);
                }

                saturation = hs.saturation;
                // A saturation percentage scales the value by (255+lum)/255 and then clamps, so
                // +100 doubles it up to 255 and -100 gives 0.
                lum = (int) (((saturation[0] + saturation[i+1]) * 255) / 100);
                lum = clamp (lum, -255, 255);
                hs.saturation_transfer[i][j] = clamp ((int) (j * (255 + lum)) / 255, 0, 255);
            }
        }
    }

    /**
     * Entry 0 of the hue, lightness and saturation arrays applies to every region, and entries
     * 1..6 apply to individual regions. The transfer tables are indexed by region, then by
     * component value.
     */
    public class Hue_Saturation {
        public double[] hue = new double[7];
        public double[] lightness = new double[7];
        public double[] saturation = new double[7];

        public double overlap;

        public int[][] hue_transfer = new int[6][];
        public int[][] lightness_transfer = new int[6][];
        public int[][] saturation_transfer = new int[6][];
    }
}
