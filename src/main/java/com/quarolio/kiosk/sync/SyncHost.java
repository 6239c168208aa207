package com.quarolio.kiosk.sync;

import unnamed.Continuation;
import unnamed.CoroutineSingletons;

/** A host that owns a [SyncEngine]; refreshing its config does nothing by default. */
public interface SyncHost {
    static Object refreshConfig$suspendImpl(SyncHost syncHost, Continuation<? super CoroutineSingletons> continuation) {
        return CoroutineSingletons.INSTANCE;
    }

    /**
     * Hosts with no config to reload need not override this, because the default returns at once
     * without suspending.
     */
    default Object refreshConfig(Continuation<? super CoroutineSingletons> continuation) {
        return refreshConfig$suspendImpl(this, continuation);
    }

    SyncEngine getSyncEngine();

    final class DefaultImpls {
    }
}
