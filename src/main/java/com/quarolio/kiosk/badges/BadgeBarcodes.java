package com.quarolio.kiosk.badges;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.Collections;
import java.util.Map;

import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;

import kotlin.math.MathKt;

/**
 * QR + Code128 → Bitmap. The encoders produce the module pattern; this class turns it
 * into dark pixels on a transparent bitmap.
 */
public final class BadgeBarcodes {
    public static final BadgeBarcodes INSTANCE = new BadgeBarcodes();

    private BadgeBarcodes() {}

    // Pixels per Code128 module.
    private static final int BAR_MODULE_PX = 2;

    // Pixels per QR module.
    private static final int QR_MODULE_PX = 4;

    /**
     * setPixel throws for any pixel outside the bitmap, so the rectangle must lie fully inside it.
     */
    private static void fill(Bitmap bmp, int x, int y, int w, int h) {
        for (int row = y; row < y + h; row++) {
            for (int col = x; col < x + w; col++) {
                bmp.setPixel(col, row, Color.BLACK);
            }
        }
    }

    /**
     * Code128 strip → Bitmap. Each module is BAR_MODULE_PX wide. When humanText is set,
     * the value is drawn centered below the bars.
     */
    public Bitmap code128(String text, float pt, boolean humanText) {
        // One entry per module, true for a dark bar. No margin is added around the bars, so the
        // width is exactly bars.length * BAR_MODULE_PX.
        boolean[] bars = new Code128Writer().encode(text, null);

        // Bar height: size / 5 rounded (at least 8), taken as mm, at 72 pt per inch and 2 px per pt.
        int barH = (int) Math.ceil(Math.max(8, MathKt.roundToInt((pt > 0 ? pt : 32f) / 5f)) * 72.0 / 25.4 * 2.0);
        // The 17 px band below the bars holds 14 px text.
        int textPx = humanText ? 17 : 0;

        // With pt 32 (or pt <= 0), 32 / 5 rounds to 6 and is raised to 8 mm. That gives 8 * 72 /
        // 25.4 * 2 ≈ 45.4, so barH = 46. ARGB_8888 starts fully transparent, so light modules stay
        // clear.
        Bitmap bmp = Bitmap.createBitmap(bars.length * BAR_MODULE_PX, barH + textPx, Bitmap.Config.ARGB_8888);

        int x = 0;
        for (boolean dark : bars) {
            if (dark) fill(bmp, x * BAR_MODULE_PX, 0, BAR_MODULE_PX, barH);
            x++;
        }

        if (humanText) {
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setTypeface(Typeface.MONOSPACE);
            p.setTextSize(14f);
            p.setColor(Color.BLACK);
            p.setTextAlign(Paint.Align.CENTER);
            // x is the center because of Align.CENTER. The baseline sits 2 px above the bitmap's
            // bottom edge.
            new Canvas(bmp).drawText(text, bmp.getWidth() / 2f, barH + textPx - 2f, p);
        }
        return bmp;
    }

    /**
     * QR → Bitmap, UTF-8 encoded at error correction level M, with no quiet zone added.
     */
    public Bitmap qr(String value) throws WriterException {
        Map<EncodeHintType, Object> hints = Collections.<EncodeHintType, Object>singletonMap(
                EncodeHintType.CHARACTER_SET, "UTF-8");
        ByteMatrix matrix = Encoder
                .encode(value, ErrorCorrectionLevel.M, hints).getMatrix();

        int n = matrix.getWidth();
        // The bitmap is sized from the width alone, yet the loop runs over the height, so this
        // relies on the QR matrix being square.
        Bitmap bmp = Bitmap.createBitmap(n * QR_MODULE_PX, n * QR_MODULE_PX, Bitmap.Config.ARGB_8888);

        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                // A value of 1 marks a dark module.
                if (matrix.get(x, y) == 1) {
                    fill(bmp, x * QR_MODULE_PX, y * QR_MODULE_PX, QR_MODULE_PX, QR_MODULE_PX);
                }
            }
        }
        return bmp;
    }
}
