/*
 * Sends a list of outgoing events; the SyncResponse comes back through the continuation.
 */
package com.quarolio.kiosk.sync;

import com.quarolio.kiosk.data.repository.OutgoingEvent;

import java.util.List;

import unnamed.Continuation;

public interface SyncApi {
    Object send(List<OutgoingEvent> list, Continuation<? super SyncResponse> continuation);
}
