package com.quarolio.kiosk.printing

import android.content.Context
import android.util.Log
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.SocketTimeoutException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * [PrinterPort] backed by [CardPrintHelper]. When the printer can't be reached it asks [discover] for
 * the printer's current address and retries once at a different host.
 */
class ZebraCardPrinterPort(
    private val context: Context,
    private val discover: suspend (List<String>) -> List<String>?,
) : PrinterPort {

    override suspend fun print(target: PrinterTarget, png: ByteArray): PrintResult {
        val first = attempt(target.host, target.port, png)
        if (first !is PrintResult.Retryable) return first
        // Unreachable: rediscover the printer and retry once at another host.
        val candidates = discover(listOf("${target.host}:${target.port}")) ?: return first
        // Unparseable entries are dropped, and a candidate on the same host is skipped even if its
        // port differs.
        val rediscovered = candidates.map { LocalPrintQueue.parseHostPort(it, target.port) }
            .filterNotNull()
            .filter { it.first != target.host }
            .firstOrNull() ?: return first
        Log.i(TAG, "${target.host} unreachable; printing at ${rediscovered.first}:${rediscovered.second}")
        // The second attempt's result is returned as-is, so there is at most one retry.
        return attempt(rediscovered.first, rediscovered.second, png)
    }

    override suspend fun status(target: PrinterTarget): PrinterStatus = withContext(Dispatchers.IO) {
        try {
            // A successful print test counts as ready.
            PrinterStatus(true, CardPrintHelper.printTest(target.host, target.port))
        } catch (e: Throwable) {
            // Only unreachable errors report not-ready; any other failure still reports ready and
            // passes its message along.
            PrinterStatus(!isUnreachable(e), e.message)
        }
    }

    private suspend fun attempt(host: String, port: Int, png: ByteArray): PrintResult = withContext(Dispatchers.IO) {
        try {
            CardPrintHelper.printCard(context, host, port, png) { step -> Log.i(TAG, "$host: $step") }
            PrintResult.Ok
        } catch (e: Throwable) {
            classify(e)
        }
    }

    companion object {
        private const val TAG = "ZebraCardPrinterPort"

        /** Treat "can't reach the printer" as retryable; anything else as fatal. */
        fun classify(e: Throwable): PrintResult {
            if (isUnreachable(e)) return PrintResult.Retryable(e.message ?: "Printer unreachable")
            return PrintResult.Fatal(e.message ?: e.javaClass.simpleName)
        }

        /**
         * Unreachable = a connection/IO failure, NOT "timed out waiting for job"
         * (the job reached the printer, so a retry would duplicate it).
         */
        fun isUnreachable(e: Throwable): Boolean {
            val typeOk = e is ConnectException ||
                    e is SocketTimeoutException ||
                    e is NoRouteToHostException ||
                    e.javaClass.simpleName == "ConnectionException"
            if (typeOk) return true
            // A missing message becomes empty, so a message-only failure with no text counts as
            // fatal.
            val m = (e.message ?: "").lowercase()
            // Exception types are checked first, so this exclusion applies only to failures
            // matched by their message text.
            if (m.contains("waiting for job")) return false // already accepted by the device — don't re-print
            return listOf("timed out", "timeout", "refused", "unreachable", "failed to connect", "connection reset", "econnrefused")
                .any { m.contains(it) }
        }
    }
}
