package com.quarolio.kiosk

import android.app.Application
import com.quarolio.kiosk.di.AppContainer
import com.quarolio.kiosk.sync.SyncEngine
import com.quarolio.kiosk.sync.SyncHost
import com.quarolio.kiosk.sync.SyncScheduler
import com.quarolio.kiosk.telemetry.SentryPrivacy
import io.sentry.SentryLevel
import io.sentry.android.core.SentryAndroid
import io.sentry.android.core.performance.AppStartMetrics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Application entry point. Initialises Sentry, creates the container, schedules sync work
 * and keeps a long-lived scope for the heartbeat job.
 */
class KioskApp : Application(), SyncHost {

    /**
     * SupervisorJob keeps one failed child, such as a heartbeat that throws, from cancelling the
     * rest of this scope.
     */
    private val appScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    lateinit var container: AppContainer
        private set

    /**
     * Reading this before onCreate has set the container throws, because the property is lateinit.
     */
    override val syncEngine: SyncEngine get() = container.syncEngine

    override fun onCreate() {
        // Called before super.onCreate and paired with the post-create call, so the measured start
        // covers all of onCreate.
        AppStartMetrics.onApplicationCreate(this)
        super.onCreate()
        configureSentry()
        container = AppContainer(this)
        SyncScheduler.INSTANCE.schedule(this)
        startHeartbeat()
        AppStartMetrics.onApplicationPostCreate(this)
    }

    private fun configureSentry() {
        SentryAndroid.init(this) { options ->
            // No DSN is in the tree; the placeholder "YOUR_SENTRY_DSN" is no DSN and made init throw.
            // An empty DSN keeps Sentry off while the options below are still applied.
            options.dsn = ""
            options.environment = "production"
            options.release = "com.quarolio.kiosk@3.0.43+30000043"
            // Traces about one transaction in ten.
            options.tracesSampleRate = 0.1
            options.isEnableAutoSessionTracking = true
            options.setDiagnosticLevel(SentryLevel.ERROR)
            // Runs after the fields above, so it can read or override them.
            SentryPrivacy.configure(options)
        }
    }

    /**
     * After an initial 30-second delay, reports a heartbeat every 5 minutes while the app scope is active.
     */
    private fun startHeartbeat() {
        appScope.launch {
            delay(30_000L)
            // Stops only when appScope is cancelled; an exception from report ends the loop.
            while (isActive) {
                container.heartbeat.report()
                delay(300_000L)
            }
        }
    }

    /** Refreshes the cached config. */
    override suspend fun refreshConfig() {
        container.configCache.refresh()
    }
}
