package com.quarolio.kiosk.config

/**
 * [ConfigApi.fetchConfig]'s result: the raw `/config` JSON body, or an explicit
 * "not modified" (server answered `304`).
 */
sealed interface ConfigFetch {
    /** `200` — [json] is the `/config` body, un-decoded. */
    data class Fetched(val json: String) : ConfigFetch

    /** `304` — nothing has changed since the requested version. */
    data object NotModified : ConfigFetch
}
