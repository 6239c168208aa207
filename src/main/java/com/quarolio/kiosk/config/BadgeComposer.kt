package com.quarolio.kiosk.config

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.quarolio.kiosk.badges.BadgeLayout
import com.quarolio.kiosk.badges.BadgeRenderer
import com.quarolio.kiosk.badges.BadgeModelsKt
import com.quarolio.kiosk.data.local.KioskDatabase
import com.quarolio.kiosk.data.local.PrintJobLocal
import com.quarolio.kiosk.data.local.VisitLocal
import com.quarolio.kiosk.data.repository.PrintTarget
import java.io.File
import java.text.DateFormat
import java.util.Date

/**
 * Turns a stored [VisitLocal] into the badge template's layout + placeholder values, and exposes the
 * print target, both read from the cached config ([ConfigCacheStore]).
 *
 * [compose] maps every placeholder to a live value; config-derived fields read the cached snapshot,
 * visitor fields read the visit. [printTarget] resolves the configured printer + template.
 */
class BadgeComposer(
    private val db: KioskDatabase,
    private val cache: ConfigCacheStore,
    // Reading the photo off disk and formatting the sign-in time are injectable.
    private val readPhoto: (File) -> ByteArray? = { file -> file.takeIf { it.exists() }?.readBytes() },
    private val formatSignedIn: (Long) -> Pair<String, String> = { millis ->
        DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date(millis)) to
            DateFormat.getTimeInstance(DateFormat.SHORT).format(Date(millis))
    },
) {

    /**
     * The badge layout + placeholder values for a visit, or null when there is no cached config,
     * print rule, template or template layout yet.
     */
    suspend fun compose(local: VisitLocal): Pair<BadgeLayout, Map<String, String?>>? {
        // Each missing link, from cached config to print rule to template to layout, yields null
        // rather than a partial badge.
        val config = cache.current() ?: return null
        val rule = config.printRule ?: return null
        val template = rule.badgeTemplate ?: return null
        val layoutJson = template.layout ?: return null
        // The layout is reparsed from the template JSON on every call.
        val layout = BadgeModelsKt.parseBadgeLayout(layoutJson.toString())

        // Sign-in date (medium style) and time (short style) in the default locale.
        val (signedInDate, signedInTime) = formatSignedIn(local.signedInAt)

        val values: Map<String, String?> = mapOf(
            "visitorName" to local.visitorName,
            "visitorCompany" to local.visitorCompany,
            "visitorEmail" to local.visitorEmail,
            "visitorPhone" to local.visitorPhone,
            "visitorVehicle" to local.visitorVehicle,
            "reason" to local.reason,
            "staffName" to config.staff.firstOrNull { it.id == local.staffId }?.name,
            "departmentName" to config.departments.firstOrNull { it.id == local.departmentId }?.name,
            "locationName" to config.badge.locationName,
            "deviceName" to config.badge.deviceName,
            "tenantName" to config.badge.tenantName,
            "tenantLogo" to config.badge.tenantLogo,
            "signedInDate" to signedInDate,
            "signedInTime" to signedInTime,
            "visitorPhoto" to local.photoPath?.let { "$FILE_REF$it" },
            "badgeSecondary" to layout.secondaryImage,
            "visitId" to local.clientUuid,
            "signOutCode" to local.signOutCode,
        )
        return layout to values
    }

    /** The configured printer address + template, or null until config names a printer. */
    suspend fun printTarget(): PrintTarget? {
        val rule = cache.current()?.printRule ?: return null
        // A blank address counts as no printer configured.
        val address = rule.printer.address?.takeIf { it.isNotBlank() } ?: return null
        return PrintTarget(rule.printer.id, address, rule.badgeTemplate.id)
    }

    /**
     * Render the visit of [local] to PNG bytes via [renderer]. Returns null when the visit is not
     * stored or there is nothing to compose from.
     */
    suspend fun render(local: PrintJobLocal, renderer: BadgeRenderer): ByteArray? {
        // The print job's clientUuid is the visit's key. A job whose visit is gone renders
        // nothing.
        val visit = db.visits().get(local.clientUuid) ?: return null
        val (layout, values) = compose(visit) ?: return null
        @Suppress("UNCHECKED_CAST")
        return renderer.renderPng(layout, values.filterValues { it != null } as Map<String, String>)
    }

    /**
     * Resolve a cached image reference to a [Bitmap]: a cached `asset:` via
     * [ConfigCacheStore.assetFile], or a `file:<absolutePath>` (the captured visitor photo) read
     * through [readPhoto]. Null when not cached or unreadable.
     */
    fun resolveImage(source: String): Bitmap? {
        val file = when {
            // The full "asset:" reference, prefix included, is handed to assetFile.
            source.startsWith("asset:") -> cache.assetFile(source)
            source.startsWith(FILE_REF) -> {
                // Stripping FILE_REF leaves the absolute path that compose appended. A missing
                // file yields null from readPhoto.
                val bytes = readPhoto(File(source.removePrefix(FILE_REF))) ?: return null
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            }
            else -> null
        }
        // A reference with an unknown prefix or an uncached asset leaves file null, and so does
        // undecodable data.
        return file?.let { BitmapFactory.decodeFile(it.path) }
    }

    private companion object {
        /** `file:<absolutePath>` image reference for a local photo file. */
        const val FILE_REF = "file:"
    }
}
