package com.quarolio.kiosk.sync

/** A host that owns a [SyncEngine]; refreshing its config does nothing by default. */
interface SyncHost {
    val syncEngine: SyncEngine

    /**
     * Hosts with no config to reload need not override this, because the default returns at once
     * without suspending.
     */
    suspend fun refreshConfig() {}
}
