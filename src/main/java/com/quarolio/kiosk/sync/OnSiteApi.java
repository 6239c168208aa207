/*
 * Fetches the active visits as RemoteVisit rows through the given continuation.
 */
package com.quarolio.kiosk.sync;

import com.quarolio.kiosk.data.local.RemoteVisit;

import java.util.List;

import unnamed.Continuation;

public interface OnSiteApi {
    Object fetchActive(Continuation<? super List<RemoteVisit>> continuation);
}
