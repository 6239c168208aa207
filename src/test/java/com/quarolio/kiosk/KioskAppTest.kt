/*
 * Boots the real KioskApp under ManifestProvidersRunner, so its startup providers run. It checks
 * that the periodic sync work is enqueued, and that a KioskViewModel built on the app's container
 * reaches the Pairing screen once the stored credentials are cleared.
 */
package com.quarolio.kiosk

import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.quarolio.kiosk.standin.AndroidKeyStoreProvider
import com.quarolio.kiosk.sync.SyncScheduler
import com.quarolio.kiosk.ui.state.KioskScreen
import com.quarolio.kiosk.ui.state.KioskViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(ManifestProvidersRunner::class)
class KioskAppTest {
    @Test
    fun theAppStartsItsContainerAndSyncAndAnUnpairedKioskBootsToPairing() {
        val app = ApplicationProvider.getApplicationContext<KioskApp>()
        AndroidKeyStoreProvider.install()
        // single() fails the test unless exactly one work item exists under that unique name.
        val periodic = WorkManager.getInstance(app).getWorkInfosForUniqueWork(SyncScheduler.PERIODIC_WORK).get().single()
        assertEquals(WorkInfo.State.ENQUEUED, periodic.state)

        runBlocking { app.container.store.clearCredentials() }
        val vm = ViewModelProvider(ViewModelStore(), KioskViewModel.Factory(app.container))[KioskViewModel::class.java]
        // Polls for up to 20 seconds, idling the main looper on each pass so posted work runs. If
        // the deadline passes first, the assert below reports whichever screen was reached.
        val end = System.currentTimeMillis() + 20_000
        while (vm.uiState.value.screen !is KioskScreen.Pairing && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertEquals(KioskScreen.Pairing.INSTANCE, vm.uiState.value.screen)
    }
}
