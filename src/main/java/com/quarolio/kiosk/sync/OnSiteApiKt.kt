@file:JvmName("OnSiteApiKt")

package com.quarolio.kiosk.sync

import com.quarolio.kiosk.data.local.RemoteVisit
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import kotlinx.serialization.json.Json

/**
 * Parses the portal's active-visits response into RemoteVisit rows. Builds a new Json on every
 * call and keeps server order. An empty visits array gives an empty list, and a body that does
 * not decode throws. coerceInputValues lets a null or unknown enum value in a non-null field fall
 * back to its default instead of failing the decode.
 */
fun parseActiveVisits(text: String): List<RemoteVisit> =
    Json { coerceInputValues = true }.decodeFromString(ActiveBody.serializer(), text).visits.map { row ->
        // Staff is optional, and a missing staff object leaves the staff name null.
        RemoteVisit(
            row.id, row.clientUuid, row.visitorName, row.visitorCompany, row.visitorEmail,
            row.visitorPhone, row.signOutCode, parseIso(row.signedInAt), row.staff?.name,
        )
    }

/**
 * Accepts only three fractional-second digits plus a zone suffix (Z or an offset). Input without
 * milliseconds throws ParseException, so one bad row fails the whole list.
 */
private fun parseIso(text: String): Long {
    // A new formatter per call, because SimpleDateFormat is not thread-safe. UTC is only the
    // fallback, because the X suffix in the input sets the actual offset.
    val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX", Locale.US)
    format.timeZone = TimeZone.getTimeZone("UTC")
    return format.parse(text)?.time ?: error("Bad signedInAt '$text'")
}
