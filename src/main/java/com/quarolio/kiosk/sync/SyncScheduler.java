package com.quarolio.kiosk.sync;

import android.content.Context;
import android.net.NetworkRequest;
import android.os.Build;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import unnamed.BackoffPolicy;
import unnamed.Constraints;
import unnamed.CoroutineHelpers;
import unnamed.EnqueueRunnable;
import unnamed.ExistingWorkPolicy;
import unnamed.ExecutorHolder;
import unnamed.ListFactory;
import unnamed.LongMath;
import unnamed.NetworkRequestHolder;
import unnamed.NetworkType;
import unnamed.OneTimeWorkRequest;
import unnamed.PeriodicWorkRequest;
import unnamed.Preconditions;
import unnamed.ProgressHolder;
import unnamed.SetFactory;
import unnamed.Tracer;
import unnamed.TypedWorkBuilder;
import unnamed.WorkContinuation;
import unnamed.WorkExecutor;
import unnamed.WorkManagerImpl;
import unnamed.WorkRequestBuilder;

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

    /** Constraints requiring an internet-capable, validated network (capabilities 12 and 16) where supported. */
    private final Constraints getOnline() {
        NetworkRequestHolder networkRequestHolder = new NetworkRequestHolder(null);
        LinkedHashSet contentUriTriggers = new LinkedHashSet();
        int sdkInt = Build.VERSION.SDK_INT;
        NetworkType networkType = NetworkType.CONNECTED;
        // From API 28 the network need is a NetworkRequest, and the plain type drops to
        // NOT_REQUIRED so the request alone decides eligibility.
        if (sdkInt >= 28) {
            NetworkRequest request = new NetworkRequest.Builder().addCapability(12).addCapability(16).build();
            if (sdkInt >= 28) {
                // Only a request carrying a specifier fails here, and the one built above sets
                // none.
                if (sdkInt >= 31 && request.getNetworkSpecifier() != null) {
                    Preconditions.fail("NetworkRequests with NetworkSpecifiers set aren't supported.");
                    return null;
                }
                networkRequestHolder = new NetworkRequestHolder(request);
                networkType = NetworkType.NOT_REQUIRED;
            }
        } else {
            // Below API 28 only NetworkType.CONNECTED applies, so validation is not required
            // there.
            networkRequestHolder = new NetworkRequestHolder(null);
        }
        Set triggers = SetFactory.toSet(contentUriTriggers);
        return new Constraints(networkRequestHolder, networkType, false, false, false, false, -1L, -1L, triggers);
    }

    private final OneTimeWorkRequest oneTime(long delayMs) {
        WorkRequestBuilder builder = new TypedWorkBuilder(SyncWorker.class, (byte) 0);
        Constraints online = getOnline();
        ((ProgressHolder) builder.workSpec).constraints = online;
        ((ProgressHolder) builder.workSpec).initialDelay = delayMs;
        // Guards now plus the delay against long overflow. With syncAt capping at one hour and
        // syncNow passing 0, this branch always passes.
        if (Long.MAX_VALUE - System.currentTimeMillis() > ((ProgressHolder) builder.workSpec).initialDelay) {
            builder.backoffCriteriaSet = true;
            ProgressHolder workSpec = (ProgressHolder) builder.workSpec;
            workSpec.backoffPolicy = BackoffPolicy.EXPONENTIAL;
            int initMarker = ProgressHolder.INIT_MARKER;
            // 30 s lies inside the 10 s to 5 h range, so the clamp leaves the exponential backoff
            // base at 30 s.
            workSpec.backoffDelayDuration = LongMath.clamp(30000L, 10000L, 18000000L);
            return (OneTimeWorkRequest) builder.build();
        }
        Preconditions.fail("The given initial delay is too large and will cause an overflow!");
        return null;
    }

    public final void schedule(Context context) {
        WorkRequestBuilder builder = new TypedWorkBuilder(SyncWorker.class, (byte) 1);
        ProgressHolder workSpec = (ProgressHolder) builder.workSpec;
        int initMarker = ProgressHolder.INIT_MARKER;
        // 900,000 ms is 15 minutes, the shortest period WorkManager allows.
        workSpec.intervalDuration = 900000L;
        // The flex equals the whole interval, so a run may fall anywhere within each 15-minute
        // window.
        workSpec.flexDuration = LongMath.clamp(900000L, 300000L, 900000L);
        Constraints online = getOnline();
        ((ProgressHolder) builder.workSpec).constraints = online;
        PeriodicWorkRequest periodicWorkRequest = (PeriodicWorkRequest) builder.build();
        WorkManagerImpl workManagerImpl = WorkManagerImpl.getInstance(context);
        Tracer tracer = (Tracer) workManagerImpl.configuration.tracer;
        WorkExecutor serialExecutor = (WorkExecutor) ((ExecutorHolder) workManagerImpl.taskExecutor).serialExecutor;
        // The enqueue runs asynchronously on the serial task executor, so schedule returns before
        // it completes.
        CoroutineHelpers.launchOperation(tracer, "enqueueUniquePeriodic_kiosk-sync-periodic", serialExecutor, new EnqueueRunnable(workManagerImpl, periodicWorkRequest, (byte) 7));
    }

    public final void syncAt(Context context, long atMs) {
        // Past times run at once and far-future ones wait at most an hour, so atMs 90 minutes
        // ahead gives 3,600,000 ms.
        long delayMs = LongMath.clamp(atMs - System.currentTimeMillis(), 0L, MAX_RETRY_DELAY_MS);
        WorkManagerImpl workManagerImpl = WorkManagerImpl.getInstance(context);
        OneTimeWorkRequest oneTimeWorkRequestOneTime = oneTime(delayMs);
        List list = ListFactory.of(oneTimeWorkRequestOneTime);
        // REPLACE keeps only the latest retry, so a new syncAt cancels any pending run under
        // RETRY_WORK.
        new WorkContinuation(workManagerImpl, RETRY_WORK, ExistingWorkPolicy.REPLACE, list, 0).enqueue();
    }

    public final void syncNow(Context context) {
        WorkManagerImpl workManagerImpl = WorkManagerImpl.getInstance(context);
        OneTimeWorkRequest oneTimeWorkRequestOneTime = oneTime(0L);
        List list = ListFactory.of(oneTimeWorkRequestOneTime);
        // APPEND_OR_REPLACE queues this run behind an in-flight immediate sync instead of dropping
        // it, and a failed or cancelled chain is replaced.
        new WorkContinuation(workManagerImpl, IMMEDIATE_WORK, ExistingWorkPolicy.APPEND_OR_REPLACE, list, 0).enqueue();
    }
}
