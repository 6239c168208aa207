package com.quarolio.kiosk.telemetry

import io.sentry.Breadcrumb
import io.sentry.SentryBaseEvent
import io.sentry.SentryEvent
import io.sentry.SentryOptions
import io.sentry.android.core.SentryAndroidOptions
import io.sentry.protocol.SentryTransaction
import io.sentry.protocol.User

import java.util.Collections

/**
 * Scrubs visitor PII from every event, breadcrumb and transaction before the
 * Sentry SDK sends it. Known PII keys are replaced with a placeholder, and PII
 * embedded in free text (emails, phone numbers, `key="value"` pairs, base64
 * photo data) is regex-redacted.
 */
object SentryPrivacy {

    fun configure(options: SentryOptions) {
        options.isSendDefaultPii = false
        options.beforeSend = SentryOptions.BeforeSendCallback { event, _ -> scrub(event) }
        options.beforeBreadcrumb = SentryOptions.BeforeBreadcrumbCallback { breadcrumb, _ -> scrub(breadcrumb) }
        options.beforeSendTransaction = SentryOptions.BeforeSendTransactionCallback { tx, _ -> scrub(tx) }
    }

    /**
     * The cast is needed: with a SentryAndroidOptions argument, an uncast call would pick this
     * overload again and recurse forever.
     */
    fun configure(options: SentryAndroidOptions) {
        configure(options as SentryOptions)
        // Screenshots, the view hierarchy and session replay capture raw UI
        // (visitor names, answers), so they are off entirely.
        options.isAttachScreenshot = false
        options.isAttachViewHierarchy = false
        options.sessionReplay.sessionSampleRate = 0.0
        options.sessionReplay.onErrorSampleRate = 0.0
    }

    fun scrub(event: SentryEvent): SentryEvent {
        event.exceptions?.forEach { ex ->
            ex.value = ex.value?.let { scrubText(it) }
            // Frame locals can hold visitor data.
            ex.stacktrace?.frames?.forEach { it.vars = null }
        }
        event.message?.let { m ->
            m.formatted = m.formatted?.let { scrubText(it) }
            m.message = m.message?.let { scrubText(it) }
            // Params hold the raw values that were formatted into the message.
            m.params = null
        }
        scrubCommon(event)
        return event
    }

    fun scrub(transaction: SentryTransaction): SentryTransaction {
        // Drop spans whose description would change when scrubbed, i.e. that carry PII
        // (or, for HTTP spans, a query string or fragment).
        transaction.spans.removeAll { span ->
            val description = span.description ?: return@removeAll false
            val scrubbed = scrubText(description)
            (if (span.op.startsWith("http")) stripQuery(scrubbed) else scrubbed) != description
        }
        transaction.spans.forEach { span ->
            span.data?.let { span.data = scrubMap(it) }
        }
        scrubCommon(transaction)
        return transaction
    }

    fun scrub(breadcrumb: Breadcrumb): Breadcrumb {
        breadcrumb.message?.let { breadcrumb.message = scrubText(it) }
        // Iterate over a copy, because setData writes into the same data map while the loop runs.
        breadcrumb.data.toMap().forEach { (k, v) ->
            val scrubbed: Any? = when {
                k.lowercase() in PII_KEYS -> FILTERED
                k == "url" && v is String -> stripQuery(scrubText(v))
                else -> scrubValue(v)
            }
            scrubbed?.let { breadcrumb.setData(k, it) }
        }
        return breadcrumb
    }

    /** Recursively redact visitor-PII keys and scrub every string value. */
    @Suppress("UNCHECKED_CAST")
    private fun scrubMap(map: Map<String, Any?>): Map<String, Any?> =
        scrubValue(map) as Map<String, Any?>

    /**
     * Deep-walks maps and iterables, redacting PII keys and scrubbing every string.
     * Recursion is depth-capped: maps and iterables nested deeper than 8 levels are
     * returned unchanged; other non-string values are always returned unchanged.
     */
    private fun scrubValue(value: Any?, depth: Int = 0): Any? {
        if (value is String) return scrubText(value)
        // Strings are scrubbed at any depth, because the string check runs before the depth cap.
        if (depth > 8) return value
        return when (value) {
            is Map<*, *> -> value.entries.associate { (k, v) ->
                val key = k.toString()
                key to when {
                    key.lowercase() in PII_KEYS -> FILTERED
                    // This matches any key containing "url", such as callbackUrl. Breadcrumbs only
                    // treat the exact key "url" this way.
                    key.contains("url", ignoreCase = true) && v is String -> stripQuery(scrubText(v))
                    else -> scrubValue(v, depth + 1)
                }
            }
            is Iterable<*> -> value.map { scrubValue(it, depth + 1) }
            else -> value
        }
    }

    /** Redacts photo data, quoted and bare visitor fields, emails and phone numbers in free text. */
    fun scrubText(text: String): String {
        val withoutPhotos = DATA_URL.replace(text, "[photo]")
        // Group 1 keeps the key and separator. For example, visitorName="Ann" becomes
        // visitorName="[Filtered]".
        val withoutQuoted = QUOTED_FIELD.replace(withoutPhotos) { it.groupValues[1] + "\"$FILTERED\"" }
        // The value runs up to the next comma, bracket or quote, so "name=Ann, id=3" becomes
        // "name=[Filtered], id=3".
        val withoutBare = BARE_FIELD.replace(withoutQuoted) { it.groupValues[1] + FILTERED }
        val withoutEmails = EMAIL.replace(withoutBare, "[email]")
        return PHONE.replace(withoutEmails, "[phone]")
    }

    /** Strips the query string and any `#fragment` from a URL. */
    fun stripQuery(url: String): String = url.substringBefore('#').substringBefore('?')

    /**
     * Scrub shared by events and transactions: request, user, extras, tags,
     * app-set contexts and breadcrumbs.
     */
    private fun scrubCommon(item: SentryBaseEvent) {
        item.request?.let { r ->
            r.data = null
            r.cookies = null
            r.queryString = null
            r.url = r.url?.let { stripQuery(it) }
            // This is an allowlist, so Authorization, Cookie and any custom headers are dropped.
            r.headers = r.headers?.filterKeys { it.lowercase() in SAFE_HEADERS }
        }
        // Keep only the user's id.
        item.user?.let { user ->
            item.user = user.id?.let { id -> User().also { it.id = id } }
        }
        // Iterate over a copy, since setExtra writes back into the extras. A null result is stored
        // as the placeholder.
        item.extras?.toMap()?.forEach { (k, v) ->
            val scrubbed: Any? = if (k.lowercase() in PII_KEYS) FILTERED else scrubValue(v)
            item.setExtra(k, scrubbed ?: FILTERED)
        }
        item.tags?.toMap()?.forEach { (k, v) ->
            item.setTag(k, if (k.lowercase() in PII_KEYS) FILTERED else scrubText(v))
        }
        val contexts = item.contexts
        // Take a snapshot of the keys first, because put writes into the contexts while they are
        // walked. Null values become the placeholder.
        for (key in Collections.list(contexts.keys())) {
            if (key !in SDK_CONTEXTS) {
                contexts.put(key, scrubValue(contexts[key]) ?: FILTERED)
            }
        }
        // scrub mutates each breadcrumb in place, so its return value is not needed.
        item.breadcrumbs?.forEach { scrub(it) }
    }

    private val SAFE_HEADERS = setOf("user-agent", "content-type", "content-length", "accept", "host")

    /**
     * Entries must be lowercase, because every lookup lowercases the key first.
     */
    private val PII_KEYS = setOf(
        "visitorname", "visitoremail", "visitorphone", "visitorcompany", "visitorvehicle",
        "visitorphoto", "reason", "answers", "answersjson", "payloadjson",
        "name", "email", "phone", "company", "vehicle", "photo", "photopath",
        "query", "search",
        "username", "apisecret", "secret", "token"
    )

    /** Placeholder written in place of redacted values. */
    private const val FILTERED = "[Filtered]"

    /**
     * These are regex alternatives matched case-sensitively, so a new key with regex
     * metacharacters must be escaped.
     */
    private const val TEXT_KEYS =
        "visitorName|visitorEmail|visitorPhone|visitorCompany|visitorVehicle|reason|value|name|email|phone"

    // key : quoted value — JSON (`"key":"v"` / `"key": "v"`) or Kotlin print (`key="v"`).
    private val QUOTED_FIELD = """(["']?\b(?:$TEXT_KEYS)\b["']?\s*[:=]\s*)("(?:[^"\\]|\\.)*"|'(?:[^'\\]|\\.)*')""".toRegex()
    // key=value (unquoted, data-class toString / query strings).
    private val BARE_FIELD = """(\b(?:$TEXT_KEYS)=)([^,)\]}"']*)""".toRegex()
    // Base64 data URIs (embedded photo data).
    private val DATA_URL = """data:[\w/+.-]+;base64,[A-Za-z0-9+/=]+""".toRegex()
    private val EMAIL = """[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\.[A-Za-z]{2,}""".toRegex()
    // Phone shapes: an optional '+' or '(', then 9–15 digits with optional single
    // separators between them; ISO dates (yyyy-mm-dd) are skipped.
    private val PHONE = """(?<![\w-])\+?(?!\d{4}-\d{2}-\d{2})\(?\d(?:[\s().-]?\d){8,14}(?![\w-])""".toRegex()

    // Contexts left out of the deep-walk scrub.
    private val SDK_CONTEXTS = setOf("app", "device", "os", "runtime", "gpu", "trace", "response", "culture")

}
