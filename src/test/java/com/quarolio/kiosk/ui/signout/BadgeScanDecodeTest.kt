/*
 * Feeds decodeBadgeFrame hand-built camera frames that have a single luminance plane with rows
 * padded past the image width. A QR code and a Code 128 barcode drawn into a frame must come back
 * as their text, and a blank frame must give null.
 */
package com.quarolio.kiosk.ui.signout

import android.graphics.ImageFormat
import android.graphics.Rect
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.nio.ByteBuffer

class BadgeScanDecodeTest {
    /** A grey YUV frame whose rows are [stride] bytes apart, with [code] drawn in as a barcode. */
    private fun frame(code: String?, format: BarcodeFormat, width: Int = 320, height: Int = 240, stride: Int = 384): ImageProxy {
        // A width of 320 with a stride of 384 leaves 64 unused bytes after each row, so pixels are
        // only where they should be if rows are stepped by the stride and not by the width.
        val y = ByteArray(stride * height) { 0xE0.toByte() }
        if (code != null) {
            val m = MultiFormatWriter().encode(code, format, 200, 120)
            // The 200×120 code is drawn dark at an offset of 60 each way, so its last module lands
            // at row 179, column 259, inside the 320×240 frame.
            for (r in 0 until m.height) for (c in 0 until m.width) if (m[c, r]) y[(r + 60) * stride + c + 60] = 0x10
        }
        val plane = object : ImageProxy.PlaneProxy {
            override fun getRowStride() = stride
            override fun getPixelStride() = 1
            override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(y)
        }
        return object : ImageProxy {
            override fun close() {}
            override fun getCropRect() = Rect(0, 0, width, height)
            override fun setCropRect(rect: Rect?) {}
            override fun getFormat() = ImageFormat.YUV_420_888
            override fun getHeight() = height
            override fun getWidth() = width
            override fun getPlanes() = arrayOf<ImageProxy.PlaneProxy>(plane)
            /**
             * Any call here throws, so these tests pass only while decoding never reads the image
             * info.
             */
            override fun getImageInfo(): ImageInfo = throw UnsupportedOperationException()
            override fun getImage() = null
        }
    }

    @Test
    fun readsQrAndCode128FromPaddedRows_andNothingFromABlankFrame() {
        assertEquals("V-7F3K9Q", decodeBadgeFrame(frame("V-7F3K9Q", BarcodeFormat.QR_CODE)))
        assertEquals("AB12CD", decodeBadgeFrame(frame("AB12CD", BarcodeFormat.CODE_128)))
        assertNull(decodeBadgeFrame(frame(null, BarcodeFormat.QR_CODE)))
    }
}
