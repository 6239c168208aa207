/*
 * Wires the kiosk's storage, config, sync, heartbeat and card-printing objects into one graph held
 * by AppContainer. The sealer, store, repository, managed pairing, print-queue controller and
 * portal link are built eagerly in declaration order. Everything else is a lazy property whose
 * companion factory reads its dependencies back through the container, so first access to
 * syncEngine builds visits and database on demand. Cross-links such as credentials, heartbeat
 * reporting and print state are passed as lambdas, which resolve their targets only when called.
 */
package com.quarolio.kiosk.di

import android.app.Application
import com.quarolio.kiosk.badges.BadgeRenderer
import com.quarolio.kiosk.config.AndroidManagedConfigSource
import com.quarolio.kiosk.config.BadgeComposer
import com.quarolio.kiosk.config.ConfigCacheStore
import com.quarolio.kiosk.config.HttpConfigApi
import com.quarolio.kiosk.config.ManagedPairing
import com.quarolio.kiosk.data.local.KioskDatabase
import com.quarolio.kiosk.data.repository.KioskRepository
import com.quarolio.kiosk.data.repository.VisitRepository
import com.quarolio.kiosk.data.store.KioskStore
import com.quarolio.kiosk.printing.LocalPrintQueue
import com.quarolio.kiosk.printing.PrintQueueController
import com.quarolio.kiosk.printing.PrinterDiscovery
import com.quarolio.kiosk.printing.ZebraCardPrinterPort
import com.quarolio.kiosk.security.KeystoreSealer
import com.quarolio.kiosk.sync.HeartbeatReporter
import com.quarolio.kiosk.sync.HttpHeartbeatApi
import com.quarolio.kiosk.sync.HttpOnSiteApi
import com.quarolio.kiosk.sync.HttpSyncApi
import com.quarolio.kiosk.sync.PortalLink
import com.quarolio.kiosk.sync.SyncEngine
import com.quarolio.kiosk.sync.readDeviceStatus
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Composition root: owns every data and engine instance of the app. Most of them are
 * created lazily on first use.
 */
class AppContainer(val app: Application) {
    /**
     * A single sealer instance is shared by the store, the database and the visitor photo files.
     */
    private val sealer = KeystoreSealer()

    /**
     * Must be initialized before repository and the lines after it that use it, since Kotlin runs
     * property initializers top to bottom.
     */
    val store: KioskStore = KioskStore(app, sealer)

    /** Reads the UI config from the config cache. */
    val repository: KioskRepository =
        KioskRepository(store, loadConfig = { configCache.loadUi()?.config })

    /** Pairing from the device's managed configuration. */
    val managedPairing = ManagedPairing(AndroidManagedConfigSource(app), repository)

    /**
     * Built eagerly with the container, unlike localPrintQueue, which is created only on first
     * access.
     */
    val printQueue = PrintQueueController(app, repository)

    /**
     * By-lazy delegates use Kotlin's default synchronized mode, so each factory runs at most once
     * even if two threads read the property first.
     */
    val database: KioskDatabase by lazy { createDatabase(this) }
    val visits: VisitRepository by lazy { createVisits(this) }

    /** Shared link handed to the sync engine and the heartbeat reporter. */
    val portalLink = PortalLink()

    /**
     * Reading this builds visits and database, while heartbeat and configCache are created only
     * when the engine's lambdas run.
     */
    val syncEngine: SyncEngine by lazy { createSyncEngine(this) }

    /** The device heartbeat reporter. */
    val heartbeat: HeartbeatReporter by lazy { createHeartbeat(this) }

    /** Cached kiosk config and its assets. */
    val configCache: ConfigCacheStore by lazy { createConfigCache(this) }

    /** Composes badge images for card printing. */
    val badgeComposer: BadgeComposer by lazy { createBadgeComposer(this) }
    /**
     * Internal, and here only the local print queue's render lambda reads it.
     */
    internal val badgeRenderer: BadgeRenderer by lazy { createBadgeRenderer(this) }
    /**
     * Private; only createLocalPrintQueue reads it.
     */
    private val printer: ZebraCardPrinterPort by lazy { createPrinter(this) }
    val localPrintQueue: LocalPrintQueue by lazy { createLocalPrintQueue(this) }

    /**
     * Factories take the container so each lazy initializer stays a single call, and any lazy
     * dependency they read is created on demand.
     */
    companion object {
        private fun createDatabase(container: AppContainer): KioskDatabase =
            KioskDatabase.open(container.app, container.sealer)

        /**
         * Photos are kept under filesDir/visitor-photos and sealed with the same sealer as the
         * database.
         */
        private fun createVisits(container: AppContainer): VisitRepository =
            VisitRepository(
                db = container.database,
                photoDir = File(container.app.filesDir, "visitor-photos"),
                photoSealer = container.sealer,
            )

        /**
         * retentionDays turns a cached value of 0 or below into null, so 30 passes through while 0
         * or -1, like a missing config, gives null. Credentials are passed as functions, so each
         * API reads them when it invokes the function rather than once here.
         */
        private fun createSyncEngine(container: AppContainer): SyncEngine =
            SyncEngine(
                repo = container.visits,
                api = HttpSyncApi({ container.store.getCredentials() }),
                onSite = HttpOnSiteApi({ container.store.getCredentials() }),
                retentionDays = { container.configCache.current()?.retentionDays?.takeIf { it > 0 } },
                heartbeat = { container.heartbeat.report() },
                link = container.portalLink,
            )

        /**
         * configVersion is read from the database config table, whereas retentionDays above comes
         * from configCache. The printState lambda creates the local print queue and its printer
         * the first time it runs.
         */
        private fun createHeartbeat(container: AppContainer): HeartbeatReporter =
            HeartbeatReporter(
                visits = container.visits,
                db = container.database,
                api = HttpHeartbeatApi({ container.store.getCredentials() }),
                appVersion = "3.0.43",
                printState = { container.localPrintQueue.state.value },
                configVersion = { container.database.config().current()?.configVersion },
                device = { readDeviceStatus(container.app) },
                link = container.portalLink,
            )

        /**
         * Downloaded assets are stored under filesDir/config-assets.
         */
        private fun createConfigCache(container: AppContainer): ConfigCacheStore =
            ConfigCacheStore(
                db = container.database,
                assetRoot = File(container.app.filesDir, "config-assets"),
                api = HttpConfigApi({ container.store.getCredentials() }),
            )

        /**
         * readPhoto is a bound reference, so creating the composer also creates visits.
         */
        private fun createBadgeComposer(container: AppContainer): BadgeComposer =
            BadgeComposer(
                db = container.database,
                cache = container.configCache,
                readPhoto = container.visits::readPhoto,
            )

        /**
         * Reading badgeComposer here creates it, and with it configCache, if neither exists yet.
         */
        private fun createBadgeRenderer(container: AppContainer): BadgeRenderer =
            // Uses the fonts bundled with the app; images are resolved by the badge composer.
            BadgeRenderer.withBundledFonts(container.app, container.badgeComposer::resolveImage)

        private fun createPrinter(container: AppContainer): ZebraCardPrinterPort =
            ZebraCardPrinterPort(container.app) { known ->
                // Discovery runs on the IO dispatcher; any failure yields null instead of throwing.
                withContext(Dispatchers.IO) {
                    runCatching {
                        // Only the address of each discovered printer is handed back to the port.
                        PrinterDiscovery.discoverPrinters(container.app, known).printers.map { it.address }
                    }.getOrNull()
                }
            }

        /**
         * Creating the queue pulls in database, visits and printer. The renderer is resolved only
         * when a job is rendered.
         */
        private fun createLocalPrintQueue(container: AppContainer): LocalPrintQueue =
            LocalPrintQueue(
                db = container.database,
                visits = container.visits,
                printer = container.printer,
                renderBadge = { job -> container.badgeComposer.render(job, container.badgeRenderer) },
            )
    }
}
