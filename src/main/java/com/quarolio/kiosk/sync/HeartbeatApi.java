/*
 * Sends one HeartbeatBody, finishing through the given continuation.
 */
package com.quarolio.kiosk.sync;

import unnamed.Continuation;
import unnamed.CoroutineSingletons;

public interface HeartbeatApi {
    Object send(HeartbeatBody body, Continuation<? super CoroutineSingletons> continuation);
}
