/*
 * Runs one WorkManager sync pass: recovery after restart, the engine run, a config refresh, then
 * scheduling of any requested follow-up.
 */
package com.quarolio.kiosk.sync

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

/** Background worker that runs the sync engine through WorkManager. */
class SyncWorker(
    context: Context,
    params: WorkerParameters,
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        // Fails the work when the application does not implement SyncHost.
        val engine = (applicationContext as? SyncHost)?.syncEngine ?: return Result.failure()
        engine.recoverAfterRestart()
        val outcome = engine.run()
        // A config refresh failure is swallowed so it cannot stop scheduling.
        runCatching { (applicationContext as SyncHost).refreshConfig() }
        when (outcome) {
            is SyncRunResult.Idle -> Unit
            is SyncRunResult.RetryAt -> SyncScheduler.INSTANCE.syncAt(applicationContext, outcome.at)
            is SyncRunResult.ClockAhead -> {
                // Sync is blocked until the clock has caught up; retry at that time.
                SyncScheduler.INSTANCE.syncAt(applicationContext, outcome.retryAt)
            }
        }
        // Retries come from syncAt scheduling, not WorkManager's retry.
        return Result.success()
    }
}
