/*
 * Runs one polling cycle of a kiosk's badge print queue. It fetches pending jobs from the
 * repository, downloads each badge image and sends it through CardPrintHelper to the job's host
 * and port, then reports each job as started, completed or failed. processOnce is the entry point:
 * it either runs a requested connectivity test and returns without printing, or walks through the
 * fetched jobs. When a print fails with a connection-type error, discoverAndSync scans for
 * printers and uploads them, and the job is retried once at the first discovered address on a
 * different host. Failed status reports to the repository are logged and do not stop the cycle.
 */
package com.quarolio.kiosk.printing

import android.app.Application
import android.util.Log
import com.quarolio.kiosk.data.models.DiscoveredPrinter
import com.quarolio.kiosk.data.models.PrinterSyncPayload
import com.quarolio.kiosk.data.models.PrinterTestPayload
import com.quarolio.kiosk.data.repository.KioskRepository
import java.net.ConnectException
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketTimeoutException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Polls the print queue and prints badges through CardPrintHelper:
 * fetch → download image → print at the job's address. Reachability is the
 * TCP connect; on an unreachable address we rediscover printers and retry
 * once at a new address.
 */
class PrintQueueController(
    private val app: Application,
    private val repository: KioskRepository,
) {

    /**
     * Summary of one processOnce call. testOk, testTcpOk, testSdkOk and testLogs are filled only
     * on the test path and keep their null or empty defaults after a normal print cycle.
     */
    data class PrintQueueResult(
        val processed: Int,
        val failed: Int,
        val discoverRequested: Boolean,
        val showDebugConsole: Boolean,
        val testRequested: Boolean = false,
        val testAddress: String? = null,
        val testOk: Boolean? = null,
        val testTcpOk: Boolean? = null,
        val testSdkOk: Boolean? = null,
        val testLogs: List<String> = emptyList(),
    )

    /**
     * Runs discovery on the IO dispatcher and uploads what it found. The discovery result is
     * returned even if both uploads fail, so the retry path in processOnce can still use the
     * printers. Exceptions from discovery itself are not caught here.
     */
    suspend fun discoverAndSync(knownAddresses: List<String> = emptyList()): PrinterDiscovery.DiscoveryResult {
        val result = withContext(Dispatchers.IO) {
            PrinterDiscovery.discoverPrinters(app.applicationContext, knownAddresses)
        }
        val payload = PrinterSyncPayload(
            printers = result.printers.map {
                DiscoveredPrinter(
                    name = it.name,
                    address = it.address,
                    model = it.model,
                    zebraSerial = it.zebraSerial,
                )
            },
            logs = result.logs,
        )
        try {
            repository.syncPrinters(payload)
        } catch (e: Exception) {
            Log.w(TAG, "syncPrinters failed: ${e.message}")
            // Fallback: report the failure together with the discovery logs.
            try {
                // This second upload sends no printers, only the error and the logs. If it also
                // throws, the failure is only logged.
                repository.syncPrinters(
                    PrinterSyncPayload(
                        printers = emptyList(),
                        logs = listOf(
                            "Failed to upload discovery: ${e.message}",
                        ) + result.logs,
                        error = e.message,
                    ),
                )
            } catch (inner: Exception) {
                Log.w(TAG, "syncPrinters error report failed: ${inner.message}")
            }
        }
        return result
    }

    /**
     * Fetches the queue once and handles every job in order, counting each as processed or failed.
     * An exception from getPendingPrintJobs is not caught and ends the whole call.
     */
    suspend fun processOnce(): PrintQueueResult {
        val fetched = repository.getPendingPrintJobs()
        var processed = 0
        var failed = 0

        // Requested connectivity test: probe the address (TCP + card SDK),
        // report diagnostics, and take no print jobs this cycle.
        val testAddress = fetched.testAddress?.trim()
        // If a test is requested but the address is null or blank, no test runs and the cycle
        // falls through to normal job processing.
        if (fetched.testRequested && !testAddress.isNullOrEmpty()) {
            val outcome = runPrinterTest(testAddress)
            try {
                repository.reportPrinterTest(
                    PrinterTestPayload(
                        address = testAddress,
                        ok = outcome.ok,
                        tcpOk = outcome.tcpOk,
                        sdkOk = outcome.sdkOk,
                        logs = outcome.logs,
                    ),
                )
            } catch (e: Exception) {
                Log.w(TAG, "reportPrinterTest failed: ${e.message}")
            }
            // testAddress here is the untrimmed fetched value, while the probe and the report used
            // the trimmed one.
            return PrintQueueResult(
                processed = 0,
                failed = 0,
                discoverRequested = fetched.discoverRequested,
                showDebugConsole = fetched.showDebugConsole,
                testRequested = true,
                testAddress = fetched.testAddress,
                testOk = outcome.ok,
                testTcpOk = outcome.tcpOk,
                testSdkOk = outcome.sdkOk,
                testLogs = outcome.logs,
            )
        }

        for (job in fetched.jobs) {
            // A null or blank address becomes "". The job is then failed without startJob or a
            // download.
            val address = job.printerAddress?.trim().orEmpty()
            if (address.isEmpty()) {
                try {
                    repository.failJob(job.id, "Printer has no network address")
                } catch (e: Exception) {
                    Log.w(TAG, "failJob(${job.id}) failed: ${e.message}")
                }
                failed++
                continue
            }
            // A failed startJob is only logged, so printing still goes ahead for that job.
            try {
                repository.startJob(job.id)
            } catch (e: Exception) {
                Log.w(TAG, "startJob(${job.id}) failed: ${e.message}")
            }
            // On a download failure the job is failed with the exception message, or with a fixed
            // text when that message is null, and the loop moves to the next job.
            val pngBytes = try {
                repository.downloadBadge(job.id)
            } catch (e: Exception) {
                val message = e.message ?: "Badge download failed"
                try {
                    repository.failJob(job.id, message)
                } catch (inner: Exception) {
                    Log.w(TAG, "failJob(${job.id}) failed: ${inner.message}")
                }
                failed++
                continue
            }
            val (host, port) = parseHostPort(address, DEFAULT_PORT)
            // runCatching turns any exception from printCard into a failed Result, so one bad job
            // cannot end the loop.
            var attempt = withContext(Dispatchers.IO) {
                runCatching {
                    CardPrintHelper.printCard(app.applicationContext, host, port, pngBytes, 1) { line ->
                        Log.i(TAG, "job ${job.id}: $line")
                    }
                }
            }
            // Unreachable address → rediscover the printer and retry once at
            // its new address.
            if (attempt.exceptionOrNull()?.let { isUnreachable(it) } == true) {
                Log.w(TAG, "job ${job.id}: $host unreachable — scanning for a new IP")
                // The failed address is passed as a known address. The scan results are also
                // uploaded as a side effect.
                val found = discoverAndSync(listOf(address))
                val replacement = replacementAddress(address, found.printers)
                // With no replacement, attempt keeps the original failure and the job is failed
                // with that message.
                if (replacement != null) {
                    val (retryHost, retryPort) = parseHostPort(replacement, DEFAULT_PORT)
                    Log.i(TAG, "job ${job.id}: retrying at $retryHost:$retryPort")
                    attempt = withContext(Dispatchers.IO) {
                        runCatching {
                            CardPrintHelper.printCard(app.applicationContext, retryHost, retryPort, pngBytes, 1) { line ->
                                Log.i(TAG, "job ${job.id}: $line")
                            }
                        }
                    }
                }
            }
            if (attempt.isSuccess) {
                try {
                    repository.completeJob(job.id)
                } catch (e: Exception) {
                    Log.w(TAG, "completeJob(${job.id}) failed: ${e.message}")
                }
                processed++
            } else {
                // The retry's exception, if a retry happened, takes the place of the first one in
                // the reported message.
                val message = attempt.exceptionOrNull()?.message ?: "Zebra print failed"
                try {
                    repository.failJob(job.id, message)
                } catch (e: Exception) {
                    Log.w(TAG, "failJob(${job.id}) failed: ${e.message}")
                }
                failed++
            }
        }

        // On this path the per-test outcome fields stay at their defaults.
        return PrintQueueResult(
            processed = processed,
            failed = failed,
            discoverRequested = fetched.discoverRequested,
            showDebugConsole = fetched.showDebugConsole,
            testRequested = fetched.testRequested,
            testAddress = fetched.testAddress,
        )
    }

    // Whether a failure means the printer could not be reached (connect
    // refused, timeout, network unreachable) rather than a printer fault.
    private fun isUnreachable(e: Throwable?): Boolean {
        if (e == null) return false
        // The exception type is checked first. The message match below also catches wrapped or
        // differently typed errors, for example a message "Connection timed out" matches "timed
        // out".
        if (e is ConnectException || e is SocketTimeoutException) return true
        val msg = (e.message ?: "").lowercase()
        return listOf(
            "timed out", "timeout", "refused", "unreachable",
            "failed to connect", "connection reset", "econnrefused", "network is unreachable",
        ).any { msg.contains(it) }
    }

    /** Splits "host:port"; uses [defaultPort] unless there is exactly one colon and a valid port. */
    private fun parseHostPort(raw: String, defaultPort: Int): Pair<String, Int> {
        val trimmed = raw.trim()
        val colon = trimmed.lastIndexOf(':')
        // Requires exactly one colon, and not at the start. An IPv6 literal such as "fe80::1" has
        // several colons, so it is kept whole as the host with the default port.
        if (colon > 0 && trimmed.indexOf(':') == colon) {
            val host = trimmed.substring(0, colon)
            val port = trimmed.substring(colon + 1).toIntOrNull()
            // A non-numeric port, as in "host:abc", fails this check and the whole trimmed string
            // is returned with the default port.
            if (!host.isBlank() && port != null) {
                return host to port
            }
        }
        return trimmed to defaultPort
    }

    /** First discovered address whose host differs from the failed one. */
    private fun replacementAddress(
        failedAddress: String,
        printers: List<PrinterDiscovery.DiscoveredPrinter>,
    ): String? {
        // Only hosts are compared, so the same host on another port is never chosen as a
        // replacement.
        val failedHost = parseHostPort(failedAddress, DEFAULT_PORT).first
        val candidates = printers
            .map { it.address.trim() }
            .filter { it.isNotEmpty() }
            .distinct()
        if (candidates.isEmpty()) return null
        // Candidates keep discovery order after trimming, dropping blanks and removing duplicates.
        // The first one with a different host wins, or null if every candidate has the failed
        // host.
        return candidates
            .filter { parseHostPort(it, DEFAULT_PORT).first != failedHost }
            .firstOrNull()
    }

    /** Result of a connectivity test: TCP socket + card SDK. */
    data class TestOutcome(
        val ok: Boolean,
        val tcpOk: Boolean,
        val sdkOk: Boolean,
        val logs: List<String>,
    )

    /**
     * Each log line goes both to logcat and to the list that is returned. The SDK check runs only
     * after the TCP connect succeeds, and ok is true only when both steps pass.
     */
    private suspend fun runPrinterTest(addressRaw: String): TestOutcome {
        val logs = ArrayList<String>()
        fun log(line: String) {
            Log.i(TAG, line)
            logs.add(line)
        }
        val (host, port) = parseHostPort(addressRaw, DEFAULT_PORT)
        log("Connectivity test for $host:$port (TCP + CardPrintHelper.printTest)")
        val tcpOk = withContext(Dispatchers.IO) { probeTcp(host, port) { log(it) } }
        val sdkOk = if (tcpOk) {
            try {
                // Any exception from printTest counts as an SDK failure. On success its status is
                // logged and sdkOk is true.
                val status = withContext(Dispatchers.IO) { CardPrintHelper.printTest(host, port) }
                log("Card SDK: $status")
                true
            } catch (e: Exception) {
                log("CardPrintHelper.printTest FAILED: ${e.javaClass.simpleName}: ${e.message}")
                false
            }
        } else {
            log("Skipping SDK test — TCP $host:$port not open")
            false
        }
        log("SUMMARY tcp=${if (tcpOk) "OK" else "FAIL"} sdk=${if (sdkOk) "OK" else "FAIL"}")
        return TestOutcome(ok = tcpOk && sdkOk, tcpOk = tcpOk, sdkOk = sdkOk, logs = logs)
    }

    /** Plain TCP connect to host:port — does the printer accept a connection? */
    private fun probeTcp(host: String, port: Int, log: (String) -> Unit): Boolean {
        val started = System.currentTimeMillis()
        return try {
            // use closes the socket right after a successful connect, since only reachability is
            // being checked. Elapsed time is wall-clock time measured from before the socket is
            // created.
            Socket().use { socket ->
                socket.tcpNoDelay = true
                socket.connect(InetSocketAddress(host, port), TCP_PROBE_TIMEOUT_MS)
                log("TCP $host:$port OPEN in ${System.currentTimeMillis() - started}ms")
            }
            true
        } catch (e: Exception) {
            log("TCP $host:$port FAILED after ${System.currentTimeMillis() - started}ms: ${e.javaClass.simpleName}: ${e.message}")
            false
        }
    }

    companion object {
        /** Printer TCP port used when an address has none. */
        const val DEFAULT_PORT = 9100
        private const val TAG = "PrintQueueController"
        /**
         * Connect timeout for the diagnostic probe only, for example 8000 ms before a silent host
         * is reported as FAILED. Print attempts do not use it.
         */
        private const val TCP_PROBE_TIMEOUT_MS = 8000
    }
}
