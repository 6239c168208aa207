/*
 * Stores records that hold a source, raw text, a reason and a creation time in quarantined_record,
 * and reads them back. insert runs one shared adapter inside a writable transaction and returns
 * the row id. all reads every row on a read-only connection, ordered by createdAt. Both methods
 * hand their work to DBUtil.performSuspending and deliver their result through the continuation.
 */
package com.quarolio.kiosk.data.local;

import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.reflect.KClass;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO for quarantined_record; writes and reads go through DBUtil.performSuspending like the print job DAO.
 */
public final class QuarantineDao_Impl implements QuarantineDao {

    public static final int $stable = 8;
    public static final QuarantineDao_Impl.Companion Companion = new QuarantineDao_Impl.Companion();

    private final RoomDatabase __db;
    /**
     * A single adapter instance, using the ABORT insert with nullif handling of the id, is reused
     * for every insert.
     */
    private final EntityInsertAdapter<QuarantinedRecord> __insertAdapterOfQuarantinedRecord;

    public QuarantineDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertAdapterOfQuarantinedRecord = new QuarantineDao_Impl$1();
    }

    @Override
    public Object insert(QuarantinedRecord record, Continuation<? super Long> $completion) {
        // insertAndReturnId returns the id of the inserted row; because the SQL uses OR ABORT, a
        // conflicting row throws instead of returning a value.
        return DBUtil.performSuspending(__db, false, true, conn ->
                __insertAdapterOfQuarantinedRecord.insertAndReturnId(conn, record), $completion);
    }

    @Override
    public Object all(Continuation<? super List<QuarantinedRecord>> $completion) {
        // Oldest first by createdAt; rows with equal createdAt have no defined order relative to
        // each other.
        final String _sql = "SELECT * FROM quarantined_record ORDER BY createdAt";
        return DBUtil.performSuspending(__db, true, false, conn -> {
            SQLiteStatement _stmt = conn.prepare(_sql);
            try {
                int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
                int _columnIndexOfSource = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "source");
                int _columnIndexOfRaw = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "raw");
                int _columnIndexOfReason = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reason");
                int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
                // An empty list, not null, when the table has no rows.
                List<QuarantinedRecord> _result = new ArrayList<>();
                while (_stmt.step()) {
                    final QuarantinedRecord _item;
                    final long _tmpId = _stmt.getLong(_columnIndexOfId);
                    final String _tmpSource = _stmt.getText(_columnIndexOfSource);
                    final String _tmpRaw = _stmt.getText(_columnIndexOfRaw);
                    final String _tmpReason = _stmt.getText(_columnIndexOfReason);
                    final long _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
                    _item = new QuarantinedRecord(_tmpId, _tmpSource, _tmpRaw, _tmpReason, _tmpCreatedAt);
                    _result.add(_item);
                }
                return _result;
            } finally {
                _stmt.close();
            }
        }, $completion);
    }

    public static final class Companion {
        private Companion() {
        }

        public final List<KClass<?>> getRequiredConverters() {
            // Empty, as in the print job DAO, because these text and integer columns need no
            // converter classes.
            return CollectionsKt.emptyList();
        }
    }
}
