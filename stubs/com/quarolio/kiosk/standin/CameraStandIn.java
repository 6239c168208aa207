/*
 * Stand-in for the tablet's camera (a device), for the tests and the start command, not the app.
 * Robolectric has no camera, so this supplies the frames CameraX would deliver: a photo (a drawn
 * head and shoulders, as JPEG) for each ImageCapture.takePicture, and, while a printed badge is
 * held up to the camera, that badge's barcode as a YUV frame for each bound ImageAnalysis
 * analyzer. Robolectric shadows beside this file (ShadowCameraX) route CameraX's
 * getInstance, bind, takePicture and setAnalyzer here; what the app does with a frame is its own
 * code.
 */
package com.quarolio.kiosk.standin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.Image;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.impl.TagBundle;
import androidx.camera.core.impl.utils.ExifData;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;

public final class CameraStandIn {
    private static final int FRAME_W = 640, FRAME_H = 480;
    private static final Map<ImageAnalysis.Analyzer, Executor> analyzers = new LinkedHashMap<>();
    private static String badge;

    private CameraStandIn() {}

    /** Holds a printed badge whose barcode reads [code] in front of the camera (null takes it away). */
    public static void holdUpBadge(String code) {
        Map<ImageAnalysis.Analyzer, Executor> now;
        synchronized (CameraStandIn.class) {
            badge = code;
            now = new LinkedHashMap<>(analyzers);
        }
        if (code != null) now.forEach((a, e) -> deliver(a, e, code));
    }

    public static void analyzerSet(Executor executor, ImageAnalysis.Analyzer analyzer) {
        String held;
        synchronized (CameraStandIn.class) {
            analyzers.put(analyzer, executor);
            held = badge;
        }
        if (held != null) deliver(analyzer, executor, held);
    }

    public static synchronized void analyzersCleared() {
        analyzers.clear();
    }

    /** One shot: the photo goes to the callback on the caller's executor. */
    public static void takePicture(Executor executor, ImageCapture.OnImageCapturedCallback callback) {
        executor.execute(() -> callback.onCaptureSuccess(photo()));
    }

    private static void deliver(ImageAnalysis.Analyzer analyzer, Executor executor, String code) {
        executor.execute(() -> analyzer.analyze(badgeFrame(code)));
    }

    /** A JPEG of a plain head-and-shoulders picture, upright. */
    static ImageProxy photo() {
        Bitmap bmp = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        c.drawColor(Color.rgb(200, 220, 240));
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(Color.rgb(40, 70, 120));
        c.drawOval(60, 420, 420, 760, p);
        p.setColor(Color.rgb(230, 190, 160));
        c.drawCircle(240, 280, 120, p);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return image(ImageFormat.JPEG, 480, 640, out.toByteArray(), 480);
    }

    /** A grey frame (luminance plane only) with the badge's QR code in the middle. */
    static ImageProxy badgeFrame(String code) {
        byte[] y = new byte[FRAME_W * FRAME_H];
        java.util.Arrays.fill(y, (byte) 0xD8);
        try {
            BitMatrix m = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 240, 240);
            int left = (FRAME_W - m.getWidth()) / 2, top = (FRAME_H - m.getHeight()) / 2;
            for (int r = 0; r < m.getHeight(); r++)
                for (int col = 0; col < m.getWidth(); col++)
                    if (m.get(col, r)) y[(top + r) * FRAME_W + left + col] = 0x18;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return image(ImageFormat.YUV_420_888, FRAME_W, FRAME_H, y, FRAME_W);
    }

    private static ImageProxy image(int format, int width, int height, byte[] bytes, int rowStride) {
        ImageProxy.PlaneProxy plane = new ImageProxy.PlaneProxy() {
            private final ByteBuffer buffer = ByteBuffer.wrap(bytes);
            @Override public int getRowStride() { return rowStride; }
            @Override public int getPixelStride() { return 1; }
            @Override public ByteBuffer getBuffer() { return buffer; }
        };
        ImageInfo info = new ImageInfo() {
            @Override public TagBundle getTagBundle() { return TagBundle.emptyBundle(); }
            @Override public long getTimestamp() { return System.nanoTime(); }
            @Override public int getRotationDegrees() { return 0; }
            @Override public void populateExifData(ExifData.Builder builder) {}
        };
        return new ImageProxy() {
            private Rect crop = new Rect(0, 0, width, height);
            @Override public void close() {}
            @Override public Rect getCropRect() { return crop; }
            @Override public void setCropRect(Rect rect) { crop = rect; }
            @Override public int getFormat() { return format; }
            @Override public int getHeight() { return height; }
            @Override public int getWidth() { return width; }
            @Override public ImageProxy.PlaneProxy[] getPlanes() { return new ImageProxy.PlaneProxy[] {plane}; }
            @Override public ImageInfo getImageInfo() { return info; }
            @Override public Image getImage() { return null; }
        };
    }
}
