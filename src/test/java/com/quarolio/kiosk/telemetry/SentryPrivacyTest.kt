/*
 * Checks the beforeSend hook that SentryPrivacy.configure installs on a plain SentryOptions. Email
 * addresses and phone numbers in the message become placeholders while the date is kept. The user
 * keeps its id but loses its email, the visitorName extra is filtered, and default PII stays off.
 */
package com.quarolio.kiosk.telemetry

import io.sentry.Hint
import io.sentry.SentryEvent
import io.sentry.SentryOptions
import io.sentry.protocol.Message
import io.sentry.protocol.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test

class SentryPrivacyTest {
    @Test
    fun beforeSendScrubsEmailPhoneAndUserFields() {
        val options = SentryOptions()
        SentryPrivacy.configure(options)
        val event = SentryEvent().apply {
            message = Message().apply { formatted = "Sign-in failed for ann@example.com, call +44 20 7946 0958 on 2024-05-01" }
            user = User().apply { id = "kiosk-1"; email = "ann@example.com" }
            setExtra("visitorName", "Ann Smith")
        }
        // Calls the hook directly, with no client. The non-null assertion matters because a null
        // return would mean the event is dropped.
        val sent = options.beforeSend!!.execute(event, Hint())!!
        // The date's digits survive, so the phone pattern did not match them.
        assertEquals("Sign-in failed for [email], call [phone] on 2024-05-01", sent.message!!.formatted)
        assertEquals("kiosk-1", sent.user!!.id)
        assertNull(sent.user!!.email)
        assertEquals("[Filtered]", sent.getExtra("visitorName"))
        assertFalse(options.isSendDefaultPii)
    }
}
