package com.quarolio.kiosk.sync;

import android.content.Context;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;

import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

import kotlin.ranges.RangesKt;

/** Schedules the SyncWorker: periodic runs every 15 minutes plus immediate and delayed one-off runs, all needing a network. */
public final class SyncScheduler {
    public static final int $stable = 0;
    public static final String IMMEDIATE_WORK = "kiosk-sync-now";
    public static final SyncScheduler INSTANCE = new SyncScheduler();
    /**
     * Upper bound on syncAt delays of one hour.
     */
    private static final long MAX_RETRY_DELAY_MS = 3600000L;
    public static final String PERIODIC_WORK = "kiosk-sync-periodic";
    public static final String RETRY_WORK = "kiosk-sync-retry";

    private SyncScheduler() {
    }

    /** Constraints requiring an internet-capable, validated network where supported. */
    private final Constraints getOnline() {
        Constraints.Builder builder = new Constraints.Builder();
        int sdkInt = Build.VERSION.SDK_INT;
        NetworkType networkType = NetworkType.CONNECTED;
        // From API 28 the network need is a NetworkRequest, and the plain type drops to
        // NOT_REQUIRED so the request alone decides eligibility.
        if (sdkInt >= Build.VERSION_CODES.P) {
            NetworkRequest request = new NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED).build();
            builder.setRequiredNetworkRequest(request, networkType);
        } else {
            // Below API 28 only NetworkType.CONNECTED applies, so validation is not required
            // there.
            builder.setRequiredNetworkType(networkType);
        }
        return builder.build();
    }

    private final OneTimeWorkRequest oneTime(long delayMs) {
        OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(SyncWorker.class);
        Constraints online = getOnline();
        builder.setConstraints(online);
        builder.setInitialDelay(delayMs, TimeUnit.MILLISECONDS);
        // 30 s lies inside the 10 s to 5 h range, so the exponential backoff base stays at 30 s.
        builder.setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30000L, TimeUnit.MILLISECONDS);
        return builder.build();
    }

    public final void schedule(Context context) {
        // 900,000 ms is 15 minutes, the shortest period WorkManager allows. The flex equals the
        // whole interval, so a run may fall anywhere within each 15-minute window.
        PeriodicWorkRequest.Builder builder = new PeriodicWorkRequest.Builder(SyncWorker.class, PeriodicWorkRequest.MIN_PERIODIC_INTERVAL_MILLIS, TimeUnit.MILLISECONDS);
        Constraints online = getOnline();
        builder.setConstraints(online);
        PeriodicWorkRequest periodicWorkRequest = builder.build();
        // The enqueue runs asynchronously on WorkManager's task executor, so schedule returns
        // before it completes. An already scheduled periodic run is updated in place.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(PERIODIC_WORK, ExistingPeriodicWorkPolicy.UPDATE, periodicWorkRequest);
    }

    public final void syncAt(Context context, long atMs) {
        // Past times run at once and far-future ones wait at most an hour, so atMs 90 minutes
        // ahead gives 3,600,000 ms.
        long delayMs = RangesKt.coerceIn(atMs - System.currentTimeMillis(), 0L, MAX_RETRY_DELAY_MS);
        WorkManager workManager = WorkManager.getInstance(context);
        OneTimeWorkRequest oneTimeWork = oneTime(delayMs);
        // REPLACE keeps only the latest retry, so a new syncAt cancels any pending run under
        // RETRY_WORK.
        workManager.enqueueUniqueWork(RETRY_WORK, ExistingWorkPolicy.REPLACE, oneTimeWork);
    }

    public final void syncNow(Context context) {
        WorkManager workManager = WorkManager.getInstance(context);
        OneTimeWorkRequest oneTimeWork = oneTime(0L);
        // APPEND_OR_REPLACE queues this run behind an in-flight immediate sync instead of dropping
        // it, and a failed or cancelled chain is replaced.
        workManager.enqueueUniqueWork(IMMEDIATE_WORK, ExistingWorkPolicy.APPEND_OR_REPLACE, oneTimeWork);
    }
}
