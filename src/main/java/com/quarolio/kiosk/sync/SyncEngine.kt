package com.quarolio.kiosk.sync

import com.quarolio.kiosk.data.repository.EventOutcome
import com.quarolio.kiosk.data.repository.VisitRepository
import java.util.concurrent.CancellationException
import kotlin.math.min
import kotlin.random.Random
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * One run of the sync pipeline. It uploads the outbox in batches of [BATCH_SIZE],
 * refreshes the on-site list, purges retention-expired rows, and last posts the
 * heartbeat.
 *
 * [clock] gives the current time in epoch milliseconds.
 */
class SyncEngine(
    private val repo: VisitRepository,
    private val api: SyncApi,
    private val clock: () -> Long = { System.currentTimeMillis() },
    private val random: Random = Random.Default,
    private val onSite: OnSiteApi? = null,
    /** Returns null when there is nothing to purge against. */
    private val retentionDays: suspend () -> Int? = { null },
    private val heartbeat: (suspend () -> Unit)? = null,
    private val link: PortalLink? = null,
) {
    private val runLock = Mutex()

    /** Whether the repository's post-restart recovery has already run in this process. */
    private var recovered = false

    suspend fun recoverAfterRestart() = runLock.withLock {
        if (!recovered) {
            repo.recoverAfterRestart()
            // The flag is set only after recovery succeeds, so a throwing recovery is tried again
            // on the next call.
            recovered = true
        }
    }

    // The steps run in this order under the lock, so a run and a recovery never overlap. Only the
    // upload result is returned.
    suspend fun run(): SyncRunResult = runLock.withLock {
        val result = upload()
        refreshOnSite()
        purgeExpired()
        sendHeartbeat()
        result
    }

    // Best-effort: a failed heartbeat does not fail the run.
    private suspend fun sendHeartbeat() {
        try {
            heartbeat?.invoke()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
        }
    }

    // A failed refresh must not fail the run.
    private suspend fun refreshOnSite() {
        try {
            val api = onSite ?: return
            repo.replaceOnSite(api.fetchActive())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
        }
    }

    // Best-effort like the rest of the run.
    private suspend fun purgeExpired() {
        try {
            val days = retentionDays() ?: return
            repo.purgeExpired(days, clock())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
        }
    }

    private suspend fun upload(): SyncRunResult {
        while (true) {
            val batch = repo.claimBatch(BATCH_SIZE)
            if (batch.isEmpty()) return waiting()
            val ids = batch.map { it.eventId }
            // Called only on failure, so it reads the clock at that moment. It uses the highest
            // attempt count, so one often-failed event slows the whole batch.
            fun retryDelay() = clock() + backoffMs(batch.maxOf { it.attempts })

            try {
                when (val response = api.send(batch)) {
                    is SyncResponse.Results -> {
                        link?.accepted()
                        repo.applyResults(response.results)
                        // Events the server did not answer for are queued again.
                        val answered = response.results.map { it.eventId }.toHashSet()
                        val silent = ids.filterNot(answered::contains)
                        if (silent.isNotEmpty()) repo.retryLater(silent, retryDelay(), "No result from server", attemptsDelta = 1)
                    }

                    is SyncResponse.FutureTimestamp -> {
                        val offenders = response.eventIds.filter(ids::contains)
                        // No event in this batch was named, so the whole batch waits 15 minutes
                        // and the run stops here.
                        if (offenders.isEmpty()) {
                            val after = clock() + CLOCK_RETRY_MS
                            repo.retryLater(ids, after, "Tablet clock ahead: ${response.message}")
                            return SyncRunResult.ClockAhead(after, response.message)
                        }
                        // Reject the future-stamped events and send the rest of the batch again.
                        repo.applyResults(offenders.map {
                            EventOutcome.Rejected(it, CLOCK_REJECTION)
                        })
                        // The remaining events are due at the current time, so the loop can send
                        // them again without waiting.
                        repo.retryLater(ids - offenders.toSet(), clock(), "Re-sent without future-stamped events")
                    }

                    is SyncResponse.BatchRefused -> {
                        // Only a 401 marks the link rejected. Other refusals just back off.
                        if (response.httpStatus == 401) link?.rejected()
                        repo.retryLater(ids, retryDelay(), "Batch refused: HTTP ${response.httpStatus} ${response.code}", attemptsDelta = 1)
                        return waiting()
                    }
                }
            } catch (e: CancellationException) {
                // Put the batch back for a retry even though this coroutine is
                // cancelled, then rethrow the cancellation unchanged.
                withContext(NonCancellable) {
                    // NonCancellable lets this suspend call finish in a cancelled coroutine. The
                    // batch is due again at once, with no backoff, because cancellation is not the
                    // batch's fault.
                    repo.retryLater(ids, clock(), "Sync cancelled")
                }
                throw e
            } catch (e: Exception) {
                repo.retryLater(ids, retryDelay(), e.message ?: e.javaClass.simpleName, attemptsDelta = 1)
                return waiting()
            }
        }
    }

    // `attempt` is the highest attempt count in the batch; the delay gets ±20% jitter.
    private fun backoffMs(attempt: Int): Long {
        // Example: attempt 0 gives 30 s and attempt 3 gives 240 s. From attempt 5 on, 30 s shl 5
        // is 960 s, so the 900 s cap applies. Clamping the shift to 5 keeps a large attempt count
        // from overflowing the Long. Jitter is applied after the cap, so a wait can reach 1080 s.
        val capped = min(BASE_BACKOFF_MS shl min(attempt, 5), MAX_BACKOFF_MS).toDouble()
        return (capped * (0.8 + random.nextDouble() * 0.4)).toLong()
    }

    /**
     * The soonest time any event is due again, or [SyncRunResult.Idle] when
     * nothing is waiting.
     */
    private suspend fun waiting(): SyncRunResult {
        val due = repo.nextDueAt()
        return if (due != null) SyncRunResult.RetryAt(due) else SyncRunResult.Idle
    }

    companion object {
        const val BATCH_SIZE = 100
        private const val BASE_BACKOFF_MS = 30_000L
        private const val MAX_BACKOFF_MS = 15 * 60_000L

        private const val CLOCK_RETRY_MS = 15 * 60_000L

        const val CLOCK_REJECTION =
            "FUTURE_TIMESTAMP: the tablet clock was wrong when this was recorded"
    }
}
