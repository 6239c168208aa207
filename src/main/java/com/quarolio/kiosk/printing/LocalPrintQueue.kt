package com.quarolio.kiosk.printing

import com.quarolio.kiosk.data.local.KioskDatabase
import com.quarolio.kiosk.data.local.PrintJobLocal
import com.quarolio.kiosk.data.local.PrintJobSource
import com.quarolio.kiosk.data.local.PrintJobStatus
import com.quarolio.kiosk.data.repository.PrintTarget
import com.quarolio.kiosk.data.repository.VisitRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.random.Random

/**
 * Local badge print queue.
 *
 * Each job is rendered through `renderBadge` from the job's own stored data, then sent to the printer that the
 * job names.
 *
 * **Replay safety.** Claiming is one compare-and-set (`PENDING→PRINTING` only), so a reprint enqueue is safe
 * to replay and a crash mid-print strands the job visibly in PRINTING. That is handled on the first
 * [processDue] call of the next process lifetime, which fails such jobs with [INTERRUPTED] rather than
 * silently printing them again.
 *
 * Per-printer send lock: two jobs targeting the same printer never interleave bytes.
 */
class LocalPrintQueue(
    private val db: KioskDatabase,
    private val visits: VisitRepository,
    private val printer: PrinterPort,
    private val renderBadge: suspend (PrintJobLocal) -> ByteArray?,
    private val clock: () -> Long = { System.currentTimeMillis() },
    private val random: Random = Random,) {
    private val printerLocks = mutableMapOf<String, Mutex>()

    private val recoveryLock: Mutex = Mutex()

    private var recovered: Boolean = false

    private val _state: kotlinx.coroutines.flow.MutableStateFlow<PrintQueueState> = MutableStateFlow(PrintQueueState())

    val state: StateFlow<PrintQueueState> = _state.asStateFlow()

    /** Queues a reprint; returns `false` when a job with the same key already exists. */
    suspend fun enqueueReprint(key: String, clientUuid: String, target: PrintTarget): Boolean {
        val job = PrintJobLocal(
            "reprint:$key",
            clientUuid,
            target.printerId,
            target.printerAddress,
            target.templateId,
            nextAttemptAt = clock(),
            source = PrintJobSource.REPRINT,
        )
        // A result of -1 means a job with the same "reprint:" id already exists.
        return db.printJobs().insertIfAbsent(job) != -1L
    }

    suspend fun processDue() {
        // Recovery runs before reading due jobs, so stranded PRINTING rows are failed before any
        // new claim happens.
        recoverAfterRestart()
        val dao = db.printJobs()
        val due = dao.due(clock(), BATCH)
        for (job in due) {
            lockFor(job.printerId).withLock { printOne(job.id) }
        }
    }

    /**
     * Folds every job that was mid-print when the process died into failed ([INTERRUPTED]), once per process,
     * behind a mutex so two concurrent first calls don't both run it.
     */
    suspend fun recoverAfterRestart() {
        recoveryLock.withLock {
            if (recovered) return@withLock
            db.printJobs().failInterrupted(INTERRUPTED)
            recovered = true
        }
    }

    /** Claims the job [id], renders and prints it, then records success, a scheduled retry or a failure. */
    private suspend fun printOne(id: String) {
        val dao = db.printJobs()
        // Zero rows means the job was no longer PENDING, because another caller claimed or settled
        // it, so it is left alone.
        if (dao.markPrinting(id) == 0) return
        // The row is re-read after claiming so that `attempts` reflects the stored count.
        val job = dao.get(id) ?: return
        val attempt = job.attempts + 1
        // A thrown render error counts the same as a null result: the job fails at once and is not
        // retried.
        val bytes = runCatching { renderBadge(job) }
            .getOrElse { null }
        val result = when {
            bytes == null -> PrintResult.Fatal("Badge could not be drawn: no cached template")
            else -> runCatching { printer.print(targetOf(job), bytes) }
                .getOrElse { PrintResult.Retryable(it.message ?: it.javaClass.simpleName) }
        }
        when (result) {
            PrintResult.Ok -> {
                dao.settle(id, PrintJobStatus.DONE, attempt, job.nextAttemptAt, null)
                visits.recordBadgeResult(job.clientUuid, job.printerId, null)
                _state.value = PrintQueueState("Printed", null, job.printerId)
            }
            is PrintResult.Retryable -> if (attempt >= MAX_ATTEMPTS) {
                fail(job, attempt, "Printer unreachable after $attempt attempts: ${result.reason}")
            } else {
                val next = clock() + backoffMs(attempt)
                dao.settle(id, PrintJobStatus.PENDING, attempt, next, result.reason)
                // `copy` keeps the previous error field.
                _state.update { it.copy(lastResult = "Retrying", lastPrinterId = job.printerId) }
            }
            is PrintResult.Fatal -> fail(job, attempt, result.reason)
        }
    }

    private suspend fun fail(job: PrintJobLocal, attempts: Int, reason: String) {
        db.printJobs().settle(job.id, PrintJobStatus.FAILED, attempts, job.nextAttemptAt, reason)
        visits.recordBadgeResult(job.clientUuid, job.printerId, reason)
        _state.value = PrintQueueState("Failed", reason, job.printerId)
    }

    /** Exponential backoff capped at [MAX_BACKOFF_MS], with a random factor between 0.7 and 1.3. */
    private fun backoffMs(attempt: Int): Long {
        // Example: attempt 1 gives 3000 ms, attempt 3 gives 12000 ms, and attempt 6 gives 96000
        // ms, which is capped to 60000 ms. Capping the shift at 5 keeps the shift small for any
        // attempt count.
        val base = minOf(BASE_BACKOFF_MS shl minOf(attempt - 1, 5), MAX_BACKOFF_MS).toDouble()
        // The factor is between 0.7 and 1.3, so a 12000 ms base becomes roughly 8400 to 15600 ms.
        return ((random.nextDouble() * 0.6 + 0.7) * base).toLong()
    }

    private fun targetOf(job: PrintJobLocal): PrinterTarget {
        val (host, port) = parseHostPort(job.printerAddress)
        return PrinterTarget(job.printerId, host, port)
    }

    // The map is a plain mutable map, so access is synchronized. Locks are kept for every printer
    // id ever seen.
    private fun lockFor(printerId: String) = synchronized(printerLocks) {
        printerLocks.getOrPut(printerId) { Mutex() }
    }

    companion object {
        private const val BASE_BACKOFF_MS = 3000L
        private const val BATCH = 20
        const val INTERRUPTED = "Interrupted while printing (app restarted); check the printer and reprint if no card came out"
        const val MAX_ATTEMPTS = 8
        private const val MAX_BACKOFF_MS = 60000L

        /** Splits `host:port`; without exactly one colon followed by a valid number, [defaultPort] is used. */
        fun parseHostPort(address: String, defaultPort: Int = PrintQueueController.DEFAULT_PORT): Pair<String, Int> {
            val trimmed = address.trim()
            val colon = trimmed.indexOf(':')
            if (colon > 0 && trimmed.lastIndexOf(':') == colon) {
                val port = trimmed.substring(colon + 1).toIntOrNull()
                if (port != null) {
                    return Pair(trimmed.substring(0, colon), port)
                }
            }
            return Pair(trimmed, defaultPort)
        }
    }
}
