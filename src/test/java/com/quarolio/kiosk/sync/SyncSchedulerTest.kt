package com.quarolio.kiosk.sync

import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.quarolio.kiosk.PortalFixture
import com.quarolio.kiosk.data.local.OutboxStatus
import com.quarolio.kiosk.data.repository.NewVisit
import com.quarolio.kiosk.data.repository.VisitRepository
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities

/** The application as SyncWorker finds it: a [SyncHost]. */
class SyncHostApp : Application(), SyncHost {
    lateinit var engine: SyncEngine
    val configRefreshes = AtomicInteger()
    override val syncEngine: SyncEngine get() = engine
    override suspend fun refreshConfig() {
        configRefreshes.incrementAndGet()
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = SyncHostApp::class)
class SyncSchedulerTest {
    @Test
    fun syncNowRunsTheWorkerThroughWorkManagerOnceTheNetworkIsValidated() = PortalFixture().use { f ->
        f.pair()
        val app = RuntimeEnvironment.getApplication() as SyncHostApp
        val visits = VisitRepository(f.db)
        app.engine = SyncEngine(visits, HttpSyncApi({ f.store.getCredentials() }))
        val ann = runBlocking { visits.signIn(NewVisit("Ann"), null) }

        // As the manifest's androidx.startup provider would, which Robolectric doesn't start; the
        // process name is given, as Robolectric's application info has none.
        WorkManager.initialize(app, Configuration.Builder().setDefaultProcessName(Application.getProcessName()).build())
        SyncScheduler.INSTANCE.schedule(app)
        SyncScheduler.INSTANCE.syncNow(app)
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        val work = WorkManager.getInstance(app)
        val periodic = work.getWorkInfosForUniqueWork(SyncScheduler.PERIODIC_WORK).get().single()
        assertEquals(WorkInfo.State.ENQUEUED, periodic.state)
        // The network comes up validated: it has every capability the request asks for.
        val request = periodic.constraints.requiredNetworkRequest!!
        assertTrue(request.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED))
        val validated = ShadowNetworkCapabilities.newInstance().also { nc -> request.capabilities.forEach { shadowOf(nc).addCapability(it) } }
        fun state() = work.getWorkInfosForUniqueWork(SyncScheduler.IMMEDIATE_WORK).get().single().state
        val deadline = System.currentTimeMillis() + 20_000
        while (state() != WorkInfo.State.SUCCEEDED && System.currentTimeMillis() < deadline) {
            shadowOf(cm).networkCallbacks.forEach { it.onCapabilitiesChanged(cm.activeNetwork!!, validated) }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }

        assertEquals(WorkInfo.State.SUCCEEDED, state())
        assertEquals(OutboxStatus.DONE, runBlocking { f.db.outbox().forVisit(ann.clientUuid).single().status })
        // The immediate run and the first periodic one each refresh the config after the engine.
        while (app.configRefreshes.get() < 2 && System.currentTimeMillis() < deadline) Thread.sleep(50)
        assertEquals(2, app.configRefreshes.get())
        shadowOf(Looper.getMainLooper()).idle()
    }
}
