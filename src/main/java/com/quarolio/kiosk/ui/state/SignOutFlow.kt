package com.quarolio.kiosk.ui.state

import com.quarolio.kiosk.data.models.LogoutLookupField
import com.quarolio.kiosk.data.repository.OnSiteVisitor
import com.quarolio.kiosk.data.repository.VisitRepository

/** Visitor-driven sign-out by lookup, scan or visit key. A sign-out that changed the local store
 *  requests a sync. */
class SignOutFlow(
    private val visits: VisitRepository,
    private val requestSync: () -> Unit,
) {
    /** Lookup sign-out by a single [value] for [field]. The field must be enabled by [rules]; lookups
     *  other than by code are refused unless anonymous sign-out is on. */
    suspend fun byLookup(field: LogoutLookupField, value: String, rules: SignOutRules): SignOutOutcome {
        if (value.isBlank()) return SignOutOutcome.Refused("lookup and value are required")
        if (!rules.allows(field)) return SignOutOutcome.Refused("This lookup method is not enabled")
        // Checked before the anonymous rule, so a valid code never needs anonymous sign-out. A
        // malformed code is refused before the store is read.
        if (field == LogoutLookupField.CODE && normalizeCode(value) == null) {
            return SignOutOutcome.Refused("Enter your 6-character code")
        }
        if (field != LogoutLookupField.CODE && !rules.anonymous) {
            return SignOutOutcome.Refused("Anonymous sign-out is not enabled for this device")
        }
        val matches = visits.onSite().filter { matchesLookup(it, field, value) }
        return single(matches)
    }

    /** Scan sign-out: the payload is a signed-in visit id, else a sign-out code. No unique match is a
     *  generic not-found. */
    suspend fun byScan(payload: String): SignOutOutcome {
        val raw = payload.trim()
        if (raw.isEmpty()) return SignOutOutcome.Refused(NOT_FOUND)

        // A visit id takes priority. The payload is read as a code only when no signed-in visit
        // has that id.
        visits.findSignedInById(raw)?.let { return signOut(it) }

        normalizeCode(raw)?.let { code ->
            val matches = visits.onSite().filter { it.signOutCode?.uppercase() == code }
            return single(matches)
        }
        return SignOutOutcome.Refused(NOT_FOUND)
    }

    /** Signs out the on-site visit with the given key. */
    suspend fun byVisit(key: String): SignOutOutcome {
        // No sign-out rules apply here. A key that is no longer on site gives GONE.
        val visitor = visits.onSite().firstOrNull { it.key == key }
            ?: return SignOutOutcome.Refused(GONE)
        return signOut(visitor)
    }

    /**
     * Several matches are refused rather than picking one visitor to sign out.
     */
    private suspend fun single(matches: List<OnSiteVisitor>): SignOutOutcome = when (matches.size) {
        0 -> SignOutOutcome.Refused(NOT_FOUND)
        1 -> signOut(matches.first())
        else -> SignOutOutcome.Refused(AMBIGUOUS)
    }

    private suspend fun signOut(visitor: OnSiteVisitor): SignOutOutcome {
        // Reported as signed out either way. A sync is requested only when the repository reports
        // a change.
        if (visits.signOut(visitor)) requestSync()
        return SignOutOutcome.SignedOut(visitor)
    }

    companion object {
        const val NOT_FOUND = "No matching visit found"
        const val AMBIGUOUS = "Multiple visits match those details. Try another lookup method or contact reception."
        const val GONE = "Visit not found or already signed out"

        fun matchesLookup(visitor: OnSiteVisitor, field: LogoutLookupField, value: String): Boolean {
            val query = value.trim()
            if (query.isEmpty()) return false
            return when (field) {
                LogoutLookupField.NAME -> visitor.visitorName.normalizeText() == query.normalizeText()
                LogoutLookupField.EMAIL -> visitor.visitorEmail?.normalizeText() == query.normalizeText()
                LogoutLookupField.COMPANY -> visitor.visitorCompany?.normalizeText() == query.normalizeText()
                LogoutLookupField.PHONE -> {
                    val onSite = visitor.visitorPhone?.digits().orEmpty()
                    val typed = query.digits()
                    // Containment in either direction lets a partial number match. For example,
                    // typed "555-0123" (5550123) matches stored "+1 555 0123" (15550123). Empty
                    // digit strings never match.
                    onSite.isNotEmpty() && typed.isNotEmpty() &&
                        (onSite == typed || onSite.contains(typed) || typed.contains(onSite))
                }
                LogoutLookupField.CODE -> {
                    val normalized = normalizeCode(query) ?: return false
                    visitor.signOutCode?.uppercase() == normalized
                }
            }
        }

        private fun String.normalizeText() = trim().lowercase()

        private fun String.digits() = filter { it in '0'..'9' }

        /** Upper-cases the trimmed input and keeps only A-Z and 0-9; valid only at exactly 6 characters. */
        private fun normalizeCode(value: String): String? {
            // For example, " ab-12 c3" becomes "AB12C3", while "AB12C34" has 7 characters and
            // gives null.
            val normalized = value.trim().uppercase().filter { it in 'A'..'Z' || it in '0'..'9' }
            return normalized.takeIf { it.length == 6 }
        }
    }
}
