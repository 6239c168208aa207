/*
 * Declares a suspending insert that returns a row id, and a read of every QuarantinedRecord.
 */
package com.quarolio.kiosk.data.local;

import java.util.List;

import unnamed.Continuation;

public interface QuarantineDao {
    Object insert(QuarantinedRecord record, Continuation<? super Long> continuation);

    Object all(Continuation<? super List<QuarantinedRecord>> continuation);
}
