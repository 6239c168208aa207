/*
 * Pairs a kiosk, signs a visitor in with a JPEG photo answer, and checks that the badge composed
 * for that visit carries its host's name, the cached tenant logo and the photo. The photo is read
 * back through the repository's sealed store. The test then renders the queued print job through a
 * renderer whose images come from the composer, and samples pixels in the photo and logo areas.
 */
package com.quarolio.kiosk.config

import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import com.quarolio.kiosk.PortalFixture
import com.quarolio.kiosk.badges.BadgeRenderer
import com.quarolio.kiosk.data.models.SignInAnswer
import com.quarolio.kiosk.data.repository.NewVisit
import com.quarolio.kiosk.data.repository.VisitRepository
import com.quarolio.kiosk.security.KeystoreSealer
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Base64
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application::class)
class BadgeComposerTest {
    @Test
    fun badgeOfAVisitCarriesItsHostCachedLogoAndSealedPhoto() = PortalFixture().use { f ->
        f.pair()
        // The photo sealer and directory are passed in so that the visit stores its photo sealed
        // under the app's files dir.
        val visits = VisitRepository(f.db, photoDir = File(f.app.filesDir, "visitor-photos"), photoSealer = KeystoreSealer())
        // `readPhoto` is handed in as a function, so the composer opens photos the same way the
        // repository does.
        val composer = BadgeComposer(f.db, f.configCache, readPhoto = visits::readPhoto)
        // A solid red 48 × 60 JPEG, so a sample inside the photo area can be told apart from white
        // or grey.
        val red = ByteArrayOutputStream().also {
            Bitmap.createBitmap(48, 60, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
                .compress(Bitmap.CompressFormat.JPEG, 90, it)
        }.toByteArray()
        // The photo travels as a data URL inside a sign-in answer, the way a form submits it.
        val photo = SignInAnswer("q-photo", "data:image/jpeg;base64," + Base64.getEncoder().encodeToString(red))

        runBlocking {
            // The print target comes from the paired config. It must exist before sign-in, because
            // `signIn` uses it to queue the print job.
            val target = composer.printTarget()!!
            assertEquals("p-lobby" to "t-visitor", target.printerId to target.templateId)
            val visit = visits.signIn(NewVisit("Ada", staffId = "s-ann", answers = listOf(photo)), target)
            // `compose` returns the template layout and the field values it fills in. The template
            // size and the host name both come from the fixture's config.
            val (layout, values) = composer.compose(visit)!!
            assertEquals(1063 to 650, layout.width to layout.height)
            assertEquals("Ann Lee", values["staffName"])
            assertTrue(values["tenantLogo"]!!.startsWith("asset:"))
            // The photo is stored sealed; the badge gets it opened.
            assertNotEquals(red.toList(), File(values["visitorPhoto"]!!.removePrefix("file:")).readBytes().toList())

            val job = f.db.printJobs().forVisit(visit.clientUuid).single()
            // `composer::resolveImage` lets the renderer turn the `asset:` and `file:` values into
            // images.
            val png = composer.render(job, BadgeRenderer.withBundledFonts(f.app, composer::resolveImage))!!
            val badge = BitmapFactory.decodeByteArray(png, 0, png.size)
            // A point inside the photo element must be strongly red, which shows that the opened
            // photo, not the sealed bytes, was drawn.
            val inPhoto = badge.getPixel(180, 330)
            assertTrue(Color.red(inPhoto) > 200 && Color.green(inPhoto) < 60)
            // The logo tile is the cached asset, not the empty placeholder.
            assertNotEquals(Color.parseColor("#f1f5f9"), badge.getPixel(80, 60))
        }
    }
}
