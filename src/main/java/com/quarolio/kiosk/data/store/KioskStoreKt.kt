@file:JvmName("KioskStoreKt")

package com.quarolio.kiosk.data.store

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Holds the kiosk's DataStore behind a single static delegate, so there is one
 * instance per process.
 */
internal val Context.kioskDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "kiosk",
    produceMigrations = { emptyList() },
    scope = CoroutineScope(Dispatchers.IO + SupervisorJob()),
)
