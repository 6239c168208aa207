package com.quarolio.kiosk.ui

import android.Manifest
import android.content.RestrictionsManager
import android.os.Bundle
import androidx.test.core.app.ApplicationProvider
import com.quarolio.kiosk.KioskApp
import com.quarolio.kiosk.MainActivity
import com.quarolio.kiosk.ManifestProvidersRunner
import com.quarolio.kiosk.standin.AndroidKeyStoreProvider
import com.quarolio.kiosk.standin.CardPrinterStandIn
import com.quarolio.kiosk.standin.PortalStandIn
import com.quarolio.kiosk.standin.PrintSpoolerStandIn
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app as the host starts it (KioskApp, then MainActivity), driven through its screens against
 * the portal stand-in at the built-in pairing host and a card printer stand-in.
 */
@RunWith(ManifestProvidersRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class KioskAppFlowTest {
    private val app: KioskApp = ApplicationProvider.getApplicationContext()
    private val portal = PortalStandIn.start(PortalStandIn.DEFAULT_SEED, 443).also { it.trustByDefault() }
    private val printer = CardPrinterStandIn()

    @Before
    fun setUp() {
        // The activity gets a context of its own, as on a device (PrintManager prints only from one).
        System.setProperty("robolectric.createActivityContexts", "true")
        AndroidKeyStoreProvider.install()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        portal.setPrinterAddress("127.0.0.1:${printer.port}")
        // The DataStore is one per process: forget an earlier test's pairing.
        runBlocking { app.container.store.clearCredentials() }
    }

    @After
    fun tearDown() {
        System.clearProperty("robolectric.createActivityContexts")
        portal.stop()
        printer.close()
    }

    private fun start(): ComposeDriver =
        ComposeDriver(Robolectric.buildActivity(MainActivity::class.java).setup().get()).also { it.settle() }

    /** Starts paired through managed configuration, on the Welcome screen. */
    private fun startPaired(): ComposeDriver {
        shadowOf(app.getSystemService(RestrictionsManager::class.java)).setApplicationRestrictions(Bundle().apply {
            putString("server_url", portal.url())
            putString("pairing_token", "mdm-token-lobby")
        })
        return start().also { ui -> ui.waitFor(15_000) { "Sign In" in ui.texts() } }
    }

    /**
     * Types on the on-screen keyboard, shifting or switching layouts until each key shows (a typed
     * character shown elsewhere, such as in the code boxes, is not a key).
     */
    private fun ComposeDriver.type(text: String) = text.forEach { c ->
        val key = if (c == ' ') "Space" else c.toString()
        for (toggle in listOf("caps", "CAPS", "123", "ABC")) if (runCatching { bounds(key) }.isFailure && toggle in texts()) click(toggle)
        click(key)
    }

    /** Signs [name] in through the questions and returns to Welcome. */
    private fun ComposeDriver.signIn(name: String, photo: Boolean = false) {
        click("Sign In")
        type(name)
        repeat(3) { click("Continue") }
        waitFor { "Ann Lee" in texts() }
        click("Ann Lee")
        click("Continue")
        click("Meeting")
        click("Continue")
        click("I agree / declare")
        click("Continue")
        // The camera stand-in supplies the photo when the countdown ends.
        if (photo) waitFor(15_000) { "Photo captured" in texts() }
        click("Continue")
        assertTrue(name in texts())
        click("Sign in")
        waitFor(15_000) { "Done" in texts() }
        assertTrue("You're signed in!" in texts())
        click("Done")
    }

    @Test
    fun pairsWithACodeFromThePairingScreen() {
        val ui = start()
        ui.waitFor { "Pair this kiosk" in ui.texts() }
        "123456".forEach { ui.click(it.toString()) }
        ui.click("Pair")
        ui.waitFor(15_000) { "Sign In" in ui.texts() }
        assertTrue("Welcome to Quarolio HQ Lobby" in ui.texts())
    }

    @Test
    fun signsAVisitorInThroughTheQuestionsAndPrintsTheBadge() {
        val ui = startPaired()
        ui.signIn("Ada Lovelace", photo = true)
        ui.waitFor(20_000) { printer.jobs.isNotEmpty() }
        assertEquals(1, printer.jobs.size)
        val visit = runBlocking { app.container.database.visits().signedIn() }.single()
        assertEquals("Ada Lovelace", visit.visitorName)
        // The sync the app schedules through WorkManager uploads the visit to the portal.
        ui.waitFor(20_000) { portal.events().any { it.type == "visit.signed_in" } }
        assertEquals("accepted", portal.events().single { it.type == "visit.signed_in" }.status)
    }

    @Test
    fun signsOutFromTheListAndByLookup() {
        val ui = startPaired()
        ui.signIn("Ada Lovelace")
        ui.signIn("Bo Guest")
        val code = runBlocking { app.container.database.visits().signedIn() }.single { it.visitorName == "Ada Lovelace" }.signOutCode

        ui.click("Sign Out")
        ui.click("Bo Guest")
        ui.click("Confirm sign out")
        ui.waitFor { "You're signed out!" in ui.texts() }
        ui.click("Done")
        // The code is submitted as its sixth character is typed.
        ui.click("Sign Out")
        ui.type(code.lowercase())
        ui.waitFor { "You're signed out!" in ui.texts() }
        assertTrue(runBlocking { app.container.database.visits().signedIn() }.isEmpty())
    }

    @Test
    fun unlocksStaffWithThePinToTheRollCallAndPrintsIt() {
        val spooler = PrintSpoolerStandIn.install(app)
        val ui = startPaired()
        ui.click("Staff: who's on site")
        "1234".forEach { ui.click(it.toString()) }
        ui.click("Unlock")
        ui.waitFor { "Print roll call" in ui.texts() }
        assertTrue("On site now" in ui.texts())
        // The print system lays the job out and has it written, as once a printer is picked.
        ui.click("Print roll call")
        val pdf = File(app.cacheDir, "printed.pdf").also { spooler.jobs.single().spool(it) }
        val text = pdf.readBytes().toString(Charsets.ISO_8859_1)
        assertTrue(text.startsWith("%PDF"))
        // The roll call is empty: one page.
        assertEquals(1, Regex("/Type /Page\\b").findAll(text).count())
    }

    @Test
    fun opensThePrinterDebugConsoleAndClosesIt() {
        val ui = startPaired()
        // A long press on the title opens the console, which logs and scans for printers.
        ui.longClick("Welcome to Quarolio HQ Lobby")
        ui.waitFor(20_000) { ui.texts().any { "Scan complete" in it } }
        assertTrue(ui.texts().any { "Debug console opened" in it })
        ui.click("Close")
        assertFalse("Printer console" in ui.texts())
    }
}
