/*
 * Declares the reads, writes and change streams for stored visits and the on-site snapshot. Each
 * suspending-style call takes a trailing continuation argument. Open visits are found by their
 * sign-out state, and counts are kept per sign-out code. Visits can be looked up by visit id or by
 * client UUID. Two streams report the signed-in visits and the snapshot fetch time.
 */
package com.quarolio.kiosk.data.local;

import java.util.List;

import unnamed.sb0;
import unnamed.up3;
import unnamed.w11;

public interface OnSiteDao {
    Object all(sb0<? super List<RemoteVisit>> continuation);

    Object clear(sb0<? super up3> continuation);

    Object countSignedInWithCode(String signOutCode, sb0<? super Integer> continuation);

    Object get(String visitId, sb0<? super RemoteVisit> continuation);

    Object getByClientUuid(String clientUuid, sb0<? super RemoteVisit> continuation);

    Object insertAll(List<RemoteVisit> list, sb0<? super up3> continuation);

    Object markSignedOut(String visitId, long signedOutAt, sb0<? super Integer> continuation);

    w11 observeFetchedAt();

    w11 observeSignedIn();

    Object saveSnapshot(OnSiteSnapshot onSiteSnapshot, sb0<? super up3> continuation);

    Object signedIn(sb0<? super List<RemoteVisit>> continuation);
}
