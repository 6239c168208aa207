/*
 * Renders a badge layout with a bold name, a QR code and a Code 128 barcode, and checks the PNG's
 * size and where ink lands. A dark-pixel count per region stands in for reading the image back.
 */
package com.quarolio.kiosk.badges

import android.app.Application
import android.graphics.BitmapFactory
import android.graphics.Color
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application::class)
class BadgeRenderTest {
    private val renderer = BadgeRenderer.withBundledFonts(ApplicationProvider.getApplicationContext())

    /**
     * Counts pixels whose red channel is below 100 in the half-open box [x0, x1) × [y0, y1). Black
     * ink counts and the white background doesn't, so an empty region gives 0.
     */
    private fun darkIn(bmp: android.graphics.Bitmap, x0: Int, y0: Int, x1: Int, y1: Int): Int {
        var n = 0
        for (y in y0 until y1) for (x in x0 until x1) if (Color.red(bmp.getPixel(x, y)) < 100) n++
        return n
    }

    @Test
    fun templateWithTextAndQrRendersToPngOfTemplateSize() {
        // The layout is parsed from the same JSON shape the templates use, so the parser and the
        // renderer are both exercised.
        val layout = BadgeModelsKt.parseBadgeLayout(
            """{"width":640,"height":400,"backgroundColor":"#fff","elements":[
              {"field":"visitorName","x":20,"y":60,"fontSize":40,"fontWeight":"bold","maxWidth":400},
              {"type":"barcode","format":"qr","field":"visitId","x":420,"y":180,"width":200,"height":200},
              {"type":"barcode","format":"code128","field":"signOutCode","x":20,"y":300,"width":300,"height":80}]}""",
        )
        val png = renderer.renderPng(layout, mapOf("visitorName" to "Ada Lovelace", "visitId" to "v-123", "signOutCode" to "4711"))

        val bmp = BitmapFactory.decodeByteArray(png, 0, png.size)
        assertEquals(640 to 400, bmp.width to bmp.height)
        // The 380 × 50 band around the name's baseline at y 60 must hold a couple of hundred dark
        // pixels; a missing or blank font would fail here.
        assertTrue("name drawn", darkIn(bmp, 20, 20, 400, 70) > 200)
        // A 200 × 200 QR box is roughly half dark modules, so 5000 is far below a real code but
        // far above noise.
        assertTrue("QR drawn", darkIn(bmp, 420, 180, 620, 380) > 5000)
        assertTrue("Code 128 drawn", darkIn(bmp, 20, 300, 320, 380) > 2000)
        // The strip x 0–400, y 100–290 lies below the name, left of the QR and above the barcode,
        // so any dark pixel there means an element spilled or the background wasn't white.
        assertEquals("background", 0, darkIn(bmp, 0, 100, 400, 290))
    }
}
