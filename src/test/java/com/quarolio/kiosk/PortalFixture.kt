package com.quarolio.kiosk

import android.app.Application
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import com.quarolio.kiosk.config.ConfigCacheStore
import com.quarolio.kiosk.config.HttpConfigApi
import com.quarolio.kiosk.config.ManagedConfig
import com.quarolio.kiosk.data.local.KioskDatabase
import com.quarolio.kiosk.data.repository.KioskRepository
import com.quarolio.kiosk.data.store.KioskStore
import com.quarolio.kiosk.standin.AndroidKeyStoreProvider
import com.quarolio.kiosk.standin.PortalStandIn
import java.io.File
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment

/**
 * The portal stand-in (trusted by the app's own HTTPS client) and the app's parts that talk to it,
 * wired as AppContainer wires them, on this test's application. The DataStore is the test's own
 * file, as the app's one is a process-wide singleton.
 */
class PortalFixture(port: Int = 0) : AutoCloseable {
    val app: Application = RuntimeEnvironment.getApplication()
    val portal: PortalStandIn = PortalStandIn.start(PortalStandIn.DEFAULT_SEED, port).also { it.trustByDefault() }
    val storeFile = File(app.filesDir, "datastore/kiosk.preferences_pb")
    val store: KioskStore

    init {
        AndroidKeyStoreProvider.install()
        store = KioskStore(app, dataStore = PreferenceDataStoreFactory.create { storeFile })
    }

    val db: KioskDatabase = KioskDatabase.open(app)
    val configCache = ConfigCacheStore(db, File(app.filesDir, "config-assets"), HttpConfigApi({ store.getCredentials() }))
    val repository = KioskRepository(store, loadConfig = { configCache.loadUi()?.config })

    /** Pairs as a managed install would, with the seed's token. */
    fun pair() = runBlocking { repository.pairWithManagedConfig(ManagedConfig(portal.url(), "mdm-token-lobby")) }

    override fun close() {
        db.close()
        portal.stop()
    }
}
