/*
 * Declares the print-job storage operations: insert and insert-if-absent, lookups by job id, visit
 * or due time, status changes, pending counts and deletion by visit. Every method but
 * observePendingCount takes a final continuation argument and returns Object; observePendingCount
 * returns a w11 without one.
 */
package com.quarolio.kiosk.data.local;

import java.util.List;

import unnamed.sb0;
import unnamed.up3;
import unnamed.w11;

public interface PrintJobDao {
    Object deleteForVisits(List<String> list, sb0<? super up3> continuation);

    Object due(long now, int limit, sb0<? super List<PrintJobLocal>> continuation);

    Object failInterrupted(String error, sb0<? super Integer> continuation);

    Object forVisit(String visitUuid, sb0<? super List<PrintJobLocal>> continuation);

    Object get(String jobId, sb0<? super PrintJobLocal> continuation);

    Object insert(PrintJobLocal printJobLocal, sb0<? super up3> continuation);

    Object insertIfAbsent(PrintJobLocal printJobLocal, sb0<? super Long> continuation);

    Object markPrinting(String jobId, sb0<? super Integer> continuation);

    w11 observePendingCount();

    Object pendingCount(sb0<? super Integer> continuation);

    Object settle(String jobId, PrintJobStatus printJobStatus, int attempts, long nextAttemptAt, String lastError,
            sb0<? super up3> continuation);
}
