package com.quarolio.kiosk.ui.state

import android.app.Application
import android.content.RestrictionsManager
import android.os.Bundle
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.test.core.app.ApplicationProvider
import com.quarolio.kiosk.data.models.LogoutLookupField
import com.quarolio.kiosk.data.models.SignInData
import com.quarolio.kiosk.ManifestProvidersRunner
import com.quarolio.kiosk.di.AppContainer
import com.quarolio.kiosk.standin.AndroidKeyStoreProvider
import com.quarolio.kiosk.standin.PortalStandIn
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(ManifestProvidersRunner::class)
@Config(application = Application::class)
class KioskViewModelTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val portal = PortalStandIn.start(PortalStandIn.DEFAULT_SEED).also { it.trustByDefault() }
    private val viewModels = ViewModelStore()
    private lateinit var container: AppContainer
    private lateinit var vm: KioskViewModel

    /**
     * This is a getter, so each read sees the view model's current state rather than a value
     * captured once.
     */
    private val state get() = vm.uiState.value

    /**
     * Polls done for up to 30 seconds, running queued main-looper work and sleeping 10 ms between
     * checks so that posted state updates land. On timeout, the failure message carries the
     * current state.
     */
    private fun await(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what; state: $state" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Before
    fun bootPairedFromManagedConfiguration() {
        // This runs before the container and view model are built, so any keystore use during
        // pairing finds the in-memory provider.
        AndroidKeyStoreProvider.install()
        shadowOf(app.getSystemService(RestrictionsManager::class.java)).setApplicationRestrictions(Bundle().apply {
            putString("server_url", portal.url())
            putString("pairing_token", "mdm-token-lobby")
        })
        container = AppContainer(app)
        // The DataStore is one per process: forget an earlier test's pairing.
        runBlocking { container.store.clearCredentials() }
        vm = ViewModelProvider(viewModels, KioskViewModel.Factory(container))[KioskViewModel::class.java]
        // Waits for the fetched config as well as the Welcome screen, so every test starts paired.
        await("Welcome") { state.screen is KioskScreen.Welcome && state.config != null }
    }

    @After
    fun stop() {
        viewModels.clear()
        container.database.close()
        portal.stop()
    }

    /**
     * Signs in with a fixed host, waits until the confirmation has finished loading, and goes back
     * to Welcome so that the next call starts from there. The returned visit id must be set, or
     * the !! throws.
     */
    private fun signIn(name: String): String {
        vm.signIn(SignInData(name, staffId = "s-ann"))
        await("sign-in of $name") { state.screen is KioskScreen.ConfirmationSignIn && !state.isLoading }
        vm.navigate(KioskScreen.Welcome.INSTANCE)
        return state.lastVisitId!!
    }

    /**
     * True when any outbox event queued for that visit is a sign-out, which is how each route is
     * shown to have recorded its event.
     */
    private fun signedOut(clientUuid: String) =
        runBlocking { container.database.outbox().forVisit(clientUuid) }.any { it.type == "visit.signed_out" }

    @Test
    fun signInStoresTheVisitItsEventAndPrintJobAndShowsTheConfirmation() {
        vm.signIn(SignInData("Ada Lovelace", visitorCompany = "Engines", staffId = "s-ann"))
        await("confirmation") { state.screen is KioskScreen.ConfirmationSignIn && !state.isLoading }

        assertEquals("You're signed in!", state.confirmationMessage)
        assertTrue(state.confirmationSubtitle!!.startsWith("Please take a seat — your host will be notified"))
        val db = container.database
        runBlocking {
            val visit = db.visits().get(state.lastVisitId!!)!!
            assertEquals("Ada Lovelace", visit.visitorName)
            // The sign-out code must be exactly six uppercase letters or digits.
            assertTrue(Regex("[A-Z0-9]{6}").matches(visit.signOutCode))
            val event = db.outbox().forVisit(visit.clientUuid).single()
            assertEquals("visit.signed_in", event.type)
            assertTrue(event.payloadJson.contains("\"printedLocally\":true"))
            assertEquals("p-lobby", db.printJobs().forVisit(visit.clientUuid).single().printerId)
        }
    }

    @Test
    fun signOutFromTheListByLookupAndByScanEachRecordTheEvent() {
        val listed = signIn("Ann One")
        val looked = signIn("Bob Two")
        val scanned = signIn("Cy Three")
        val code = runBlocking { container.database.visits().get(looked)!!.signOutCode }

        // The seed's config has anonymous sign-out off, so a lookup by name is refused.
        vm.signOutLookup(LogoutLookupField.NAME, "Bob Two")
        await("refusal") { state.errorMessage != null }
        assertEquals("Anonymous sign-out is not enabled for this device", state.errorMessage)

        // Runs three routes in turn, each started from the SignOut screen: by list id, by the
        // looked-up visit's code in lower case (which still matches), and by scan. Each waits for
        // the sign-out confirmation before the next one starts.
        for (signOut in listOf({ vm.signOut(listed) }, { vm.signOutLookup(LogoutLookupField.CODE, code.lowercase()) },
            { vm.signOutByScan(scanned) })) {
            vm.navigate(KioskScreen.SignOut.INSTANCE)
            signOut()
            await("sign-out") { state.screen is KioskScreen.ConfirmationSignOut && !state.isLoading }
        }
        assertEquals(listOf(true, true, true), listOf(listed, looked, scanned).map(::signedOut))
        assertEquals("You're signed out!", state.confirmationMessage)
    }

    @Test
    fun theStaffPinUnlocksTheRollCallAndWrongPinsLockOut() {
        vm.navigate(KioskScreen.StaffPin.INSTANCE)
        vm.unlockStaff("1234")
        await("on-site screen") { state.screen is KioskScreen.OnSite }
        vm.navigate(KioskScreen.StaffPin.INSTANCE)
        repeat(4) {
            vm.unlockStaff("0000")
            // it runs from 0 to 3, so the expected messages count down the attempts left: 4, 3, 2,
            // then 1.
            await("wrong PIN") { state.errorMessage?.startsWith("Wrong PIN. ${4 - it}") == true }
        }
        // The fifth wrong PIN locks out and leaves the screen on StaffPin.
        vm.unlockStaff("0000")
        await("lockout") { state.errorMessage?.startsWith("Too many wrong PINs") == true }
        assertTrue(state.screen is KioskScreen.StaffPin)
    }

    @Test
    fun theOnSiteListMergesLocalAndPortalVisits() {
        val local = signIn("Ada Lovelace")
        val remote = portal.addActiveVisit("Walk-in", "Acme", "ZZ9ZZ9")
        // Runs sync at once so that the visit added on the portal reaches the on-site list, where
        // local is false for it and true for this kiosk's own sign-in.
        runBlocking { container.syncEngine.run() }
        await("merged list") { state.onSite.size == 2 }
        assertEquals(setOf(local to true, remote to false), state.onSite.map { it.key to it.local }.toSet())
    }
}
