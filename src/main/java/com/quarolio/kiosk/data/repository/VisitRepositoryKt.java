/*
 * Converts local and server visit records into a shared OnSiteVisitor form. The second argument is
 * true for device-recorded visits and false for server ones.
 */
package com.quarolio.kiosk.data.repository;

import com.quarolio.kiosk.data.local.RemoteVisit;
import com.quarolio.kiosk.data.local.VisitLocal;
import com.quarolio.kiosk.data.local.VisitSyncState;

public final class VisitRepositoryKt {
   /** A visit recorded on this device; flagged while it is not yet synced. */
   public static final OnSiteVisitor toOnSite(final VisitLocal local) {
      String id = local.getClientUuid();
      // Both PENDING and REJECTED count as unsynced; only SYNCED clears the flag.
      boolean unsynced = local.getSyncState() != VisitSyncState.SYNCED;
      return new OnSiteVisitor(id, true, local.getVisitorName(), local.getVisitorCompany(), local.getVisitorEmail(), local.getVisitorPhone(), local.getSignOutCode(), local.getSignedInAt(), local.getStaffId(), null, unsynced);
   }

   /** A visit known from the server. */
   public static final OnSiteVisitor toOnSite(final RemoteVisit visit) {
      // Server visits carry a staff name instead of a staff id, and they are never flagged
      // unsynced.
      return new OnSiteVisitor(visit.getVisitId(), false, visit.getVisitorName(), visit.getVisitorCompany(), visit.getVisitorEmail(), visit.getVisitorPhone(), visit.getSignOutCode(), visit.getSignedInAt(), null, visit.getStaffName(), false);
   }
}
