package com.quarolio.kiosk

import android.content.RestrictionsManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import androidx.test.core.app.ApplicationProvider
import com.quarolio.kiosk.standin.AndroidKeyStoreProvider
import com.quarolio.kiosk.standin.CardPrinterStandIn
import com.quarolio.kiosk.standin.PortalStandIn
import com.quarolio.kiosk.ui.ComposeDriver
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command, not one of the tests (surefire leaves it out unless named with
 * -Dtest=StartApp): the host creates KioskApp and launches MainActivity, with the keystore, the
 * portal (at the built-in pairing host) and a card printer standing in on this machine. It prints
 * the texts on the screen once the kiosk has booted and saves the window to target/kiosk-screen.png.
 * With -Dkiosk.paired=true the kiosk is paired through managed configuration and boots to Welcome.
 */
@RunWith(ManifestProvidersRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val app: KioskApp = ApplicationProvider.getApplicationContext()
        AndroidKeyStoreProvider.install()
        val portal = PortalStandIn.start(PortalStandIn.DEFAULT_SEED, 443).also { it.trustByDefault() }
        val printer = CardPrinterStandIn()
        portal.setPrinterAddress("127.0.0.1:${printer.port}")
        if (System.getProperty("kiosk.paired") == "true") {
            shadowOf(app.getSystemService(RestrictionsManager::class.java)).setApplicationRestrictions(Bundle().apply {
                putString("server_url", portal.url())
                putString("pairing_token", "mdm-token-lobby")
            })
        }

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val ui = ComposeDriver(activity)
        ui.waitFor(20_000) { ui.texts().let { "Pair" in it || "Sign In" in it } }
        println("Kiosk screen:\n  " + ui.texts().filter { it.isNotBlank() }.joinToString("\n  "))

        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val png = File("target/kiosk-screen.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Window saved to ${png.absolutePath} (${bitmap.width}x${bitmap.height})")
        portal.stop()
        printer.close()
    }
}
