/*
 * Checks SyncScheduler with WorkManager initialised from the manifest's startup provider, with
 * SyncHostApp as the application that workers reach. While offline, the scheduled work stays
 * ENQUEUED and the config is never refreshed. Once the network is active, the immediate work
 * succeeds. That run and the first periodic run each refresh the config once, and the periodic
 * work is enqueued again afterwards.
 */
package com.quarolio.kiosk.sync

import android.app.Application
import android.net.ConnectivityManager
import android.os.Looper
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.quarolio.kiosk.ManifestProvidersRunner
import com.quarolio.kiosk.PortalFixture
import com.quarolio.kiosk.data.repository.VisitRepository
import java.util.concurrent.atomic.AtomicInteger
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The application as SyncWorker finds it: a [SyncHost]. */
class SyncHostApp : Application(), SyncHost {
    /**
     * Set by the test before any work can run; reading it earlier throws.
     */
    lateinit var engine: SyncEngine
    /**
     * Atomic, because workers increment it on background threads while the test reads it.
     */
    val configRefreshes = AtomicInteger()
    override val syncEngine: SyncEngine get() = engine
    override suspend fun refreshConfig() {
        configRefreshes.incrementAndGet()
    }
}

/** WorkManager as the manifest's androidx.startup provider initialises it, on the network stand-in. */
@RunWith(ManifestProvidersRunner::class)
@Config(application = SyncHostApp::class)
class SyncSchedulerTest {
    @Test
    fun syncWaitsForTheNetworkAndEachRunRefreshesTheConfig() = PortalFixture().use { f ->
        f.pair()
        val app = RuntimeEnvironment.getApplication() as SyncHostApp
        app.engine = SyncEngine(VisitRepository(f.db), HttpSyncApi({ f.store.getCredentials() }))
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        val work = WorkManager.getInstance(app)
        // Unique work holds exactly one WorkInfo; single fails otherwise.
        fun state() = work.getWorkInfosForUniqueWork(SyncScheduler.IMMEDIATE_WORK).get().single().state
        // Polls by idling the main looper and sleeping 50 ms until done holds or the deadline
        // passes. It returns without failing, so the assertions after it decide the outcome.
        fun waitFor(ms: Long, done: () -> Boolean) {
            val deadline = System.currentTimeMillis() + ms
            while (!done() && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(50)
            }
        }

        // Offline: the scheduled runs wait for the network.
        shadowOf(cm).setDefaultNetworkActive(false)
        SyncScheduler.INSTANCE.schedule(app)
        SyncScheduler.INSTANCE.syncNow(app)
        // The condition is never true, so this waits the full second to give queued work a chance
        // to run.
        waitFor(1_000) { false }
        assertEquals(WorkInfo.State.ENQUEUED, state())
        assertEquals(0, app.configRefreshes.get())

        // Back online: the immediate run and the first periodic one each refresh the config after the engine.
        shadowOf(cm).setDefaultNetworkActive(true)
        // Waits for both the immediate success and the second config refresh, up to 20 s.
        waitFor(20_000) { state() == WorkInfo.State.SUCCEEDED && app.configRefreshes.get() >= 2 }
        assertEquals(WorkInfo.State.SUCCEEDED, state())
        // Exactly two: one for the immediate run and one for the first periodic run.
        assertEquals(2, app.configRefreshes.get())
        val periodic = work.getWorkInfosForUniqueWork(SyncScheduler.PERIODIC_WORK).get().single()
        assertEquals(WorkInfo.State.ENQUEUED, periodic.state)
    }
}
