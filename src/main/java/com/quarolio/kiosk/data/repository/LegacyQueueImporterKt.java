package com.quarolio.kiosk.data.repository;

import com.quarolio.kiosk.data.models.SignInData;

public final class LegacyQueueImporterKt {
   /**
    * Maps a queued [SignInData] record to a [NewVisit], leaving the last field at
    * its default.
    */
   public static final NewVisit toNewVisit(final SignInData data) {
      // The tenth argument, photoPath, is left at its default of null.
      return new NewVisit(data.getVisitorName(), data.getVisitorCompany(), data.getVisitorEmail(), data.getVisitorPhone(), data.getVisitorVehicle(), data.getReason(), data.getStaffId(), data.getDepartmentId(), data.getAnswers(), null);
   }
}
