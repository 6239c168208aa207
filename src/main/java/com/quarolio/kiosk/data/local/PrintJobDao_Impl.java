/*
 * Stores queued print jobs in the print_job_local table and moves each one between the statuses
 * PENDING, PRINTING, DONE and FAILED. Jobs enter through insert or insertIfAbsent. due selects
 * pending jobs whose time has come, markPrinting moves one job from PENDING to PRINTING only if it
 * is still pending, and settle writes its status, attempt count, next time and error.
 * failInterrupted turns every job left in PRINTING into FAILED, and deleteForVisits drops all jobs
 * for the given client UUIDs. Writes run in a writable transaction and reads on a read-only
 * connection, both through the continuation, while observePendingCount returns a Flow that
 * recounts open jobs whenever the table changes. Both enums are stored as their constant names,
 * and those same names appear as literals in several queries.
 */
package com.quarolio.kiosk.data.local;

import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.coroutines.FlowUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteConnectionUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.room.util.StringUtil;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KClass;
import kotlinx.coroutines.flow.Flow;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Room-style DAO for print_job_local; every method hands its SQL to DBUtil.performSuspending on the
 * given database and returns its result through the continuation.
 */
public final class PrintJobDao_Impl implements PrintJobDao {

    public static final int $stable = 8;
    /**
     * Single instance of the nested Companion; its constructor is private, so this field is the
     * only way to reach getRequiredConverters.
     */
    public static final PrintJobDao_Impl.Companion Companion = new PrintJobDao_Impl.Companion();

    /**
     * Database that every query and the Flow run against; each method gets its connection through
     * it.
     */
    private final RoomDatabase __db;
    /**
     * Adapter for plain insert: INSERT OR ABORT, so a row that breaks a key or uniqueness
     * constraint makes the write fail with an exception instead of being stored.
     */
    private final EntityInsertAdapter<PrintJobLocal> __insertAdapterOfPrintJobLocal;
    /**
     * Adapter for insertIfAbsent: INSERT OR IGNORE, so a conflicting row is skipped silently and
     * the existing row keeps its values.
     */
    private final EntityInsertAdapter<PrintJobLocal> __insertAdapterOfPrintJobLocal_1;

    // ── Constructor ──────────────────────────────────────────────────────

    public PrintJobDao_Impl(RoomDatabase __db) {
        // Both adapters are built once here and reused for every insert; they differ only in the
        // conflict clause of their SQL.
        this.__db = __db;
        this.__insertAdapterOfPrintJobLocal = new EntityInsertAdapter<PrintJobLocal>() {
            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `print_job_local` (`id`,`clientUuid`,`printerId`,`printerAddress`,`templateId`,`status`,`attempts`,`nextAttemptAt`,`lastError`,`source`) VALUES (?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SQLiteStatement statement, PrintJobLocal entity) {
                // Parameters bind in the same order as the column list in createQuery, from 1 for
                // id through 10 for source; reordering either side would put values into the wrong
                // columns.
                statement.bindText(1, entity.getId());
                statement.bindText(2, entity.getClientUuid());
                statement.bindText(3, entity.getPrinterId());
                statement.bindText(4, entity.getPrinterAddress());
                statement.bindText(5, entity.getTemplateId());
                // Status and source are stored as their constant names, so PENDING becomes the
                // text 'PENDING', which is what the literal status checks in the SQL below compare
                // against.
                statement.bindText(6, __PrintJobStatus_enumToString(entity.getStatus()));
                statement.bindLong(7, entity.getAttempts());
                statement.bindLong(8, entity.getNextAttemptAt());
                // lastError is the only nullable field here; null is written as SQL NULL rather
                // than passed to bindText.
                if (entity.getLastError() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindText(9, entity.getLastError());
                }
                statement.bindText(10, __PrintJobSource_enumToString(entity.getSource()));
            }
        };
        this.__insertAdapterOfPrintJobLocal_1 = new EntityInsertAdapter<PrintJobLocal>() {
            @Override
            public String createQuery() {
                return "INSERT OR IGNORE INTO `print_job_local` (`id`,`clientUuid`,`printerId`,`printerAddress`,`templateId`,`status`,`attempts`,`nextAttemptAt`,`lastError`,`source`) VALUES (?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SQLiteStatement statement, PrintJobLocal entity) {
                // Binding matches the ABORT adapter exactly, so both insert paths store the same
                // columns in the same way.
                statement.bindText(1, entity.getId());
                statement.bindText(2, entity.getClientUuid());
                statement.bindText(3, entity.getPrinterId());
                statement.bindText(4, entity.getPrinterAddress());
                statement.bindText(5, entity.getTemplateId());
                statement.bindText(6, __PrintJobStatus_enumToString(entity.getStatus()));
                statement.bindLong(7, entity.getAttempts());
                statement.bindLong(8, entity.getNextAttemptAt());
                if (entity.getLastError() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindText(9, entity.getLastError());
                }
                statement.bindText(10, __PrintJobSource_enumToString(entity.getSource()));
            }
        };
    }

    // ── Insert ───────────────────────────────────────────────────────────

    @Override
    public Object insert(PrintJobLocal job, Continuation<? super Unit> $completion) {
        // Runs with isReadOnly false and inTransaction true, so the insert is committed as one
        // transaction on a writable connection.
        Object _outcome = DBUtil.performSuspending(__db, false, true, conn -> {
            __insertAdapterOfPrintJobLocal.insert(conn, job);
            return Unit.INSTANCE;
        }, $completion);
        // If the call suspended, the coroutine marker goes back up so the caller is resumed later;
        // otherwise the block has already finished and Unit is the result.
        if (_outcome == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return _outcome;
        }
        return Unit.INSTANCE;
    }

    @Override
    public Object insertIfAbsent(PrintJobLocal job, Continuation<? super Long> $completion) {
        // insertAndReturnId gives the new row id, or -1 when OR IGNORE skipped the row because a
        // conflicting one exists, so callers can tell a fresh insert from a duplicate.
        return DBUtil.performSuspending(__db, false, true, conn ->
                __insertAdapterOfPrintJobLocal_1.insertAndReturnId(conn, job), $completion);
    }

    // ── Settlement ───────────────────────────────────────────────────────

    @Override
    public Object settle(String id, PrintJobStatus status, int attempts,
                         long nextAttemptAt, String lastError,
                         Continuation<? super Unit> $completion) {
        // Overwrites all four progress columns of one job in a single statement with no status
        // guard, so it applies whatever state the job is in; an id with no row changes nothing and
        // raises no error.
        Object _outcome = DBUtil.performSuspending(__db, false, true, conn -> {
            String _sql = "UPDATE print_job_local SET status = ?, attempts = ?, nextAttemptAt = ?, lastError = ? WHERE id = ?";
            SQLiteStatement _stmt = conn.prepare(_sql);
            try {
                int _argIndex = 1;
                // _argIndex follows the placeholder order in the SQL: status, attempts,
                // nextAttemptAt and lastError, then id in the WHERE clause.
                _stmt.bindText(_argIndex, __PrintJobStatus_enumToString(status));
                _argIndex = 2;
                _stmt.bindLong(_argIndex, attempts);
                _argIndex = 3;
                _stmt.bindLong(_argIndex, nextAttemptAt);
                _argIndex = 4;
                // A null lastError clears any earlier error to SQL NULL instead of leaving it in
                // place.
                if (lastError == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindText(_argIndex, lastError);
                }
                _argIndex = 5;
                _stmt.bindText(_argIndex, id);
                // step runs the UPDATE; the finally block closes the statement even if binding or
                // stepping throws.
                _stmt.step();
            } finally {
                _stmt.close();
            }
            return Unit.INSTANCE;
        }, $completion);
        if (_outcome == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return _outcome;
        }
        return Unit.INSTANCE;
    }

    @Override
    public Object markPrinting(String id, Continuation<? super Integer> $completion) {
        // Works as a conditional claim: the WHERE clause requires status PENDING, so the first
        // call for a pending job returns 1, and any later call, or a call for a job in another
        // status or a missing id, returns 0.
        return DBUtil.performSuspending(__db, false, true, conn -> {
            String _sql = "UPDATE print_job_local SET status = 'PRINTING' WHERE id = ? AND status = 'PENDING'";
            SQLiteStatement _stmt = conn.prepare(_sql);
            try {
                _stmt.bindText(1, id);
                _stmt.step();
                // getTotalChangedRows reads the change count of the UPDATE just stepped on this
                // connection, and that count is the method's Integer result.
                return SQLiteConnectionUtil.getTotalChangedRows(conn);
            } finally {
                _stmt.close();
            }
        }, $completion);
    }

    @Override
    public Object failInterrupted(String error, Continuation<? super Integer> $completion) {
        return DBUtil.performSuspending(__db, false, true, conn -> {
            // Moves every job still in PRINTING to FAILED with the given error and returns how
            // many rows changed; attempts and nextAttemptAt stay untouched, jobs in other statuses
            // are left alone, and with no job printing the result is 0.
            String _sql = "UPDATE print_job_local SET status = 'FAILED', lastError = ? WHERE status = 'PRINTING'";
            SQLiteStatement _stmt = conn.prepare(_sql);
            try {
                _stmt.bindText(1, error);
                _stmt.step();
                return SQLiteConnectionUtil.getTotalChangedRows(conn);
            } finally {
                _stmt.close();
            }
        }, $completion);
    }

    @Override
    public Object deleteForVisits(List<String> visitUuids,
                                  Continuation<? super Unit> $completion) {
        // The SQL is built before the transaction starts because the placeholder count depends on
        // the list size; for two UUIDs the text ends in IN (?,?).
        StringBuilder _sb = new StringBuilder();
        _sb.append("DELETE FROM print_job_local WHERE clientUuid IN (");
        int _inputSize = visitUuids.size();
        // One "?" per visit UUID
        StringUtil.appendPlaceholders(_sb, _inputSize);
        _sb.append(")");
        String _sql = _sb.toString();
        Object _outcome = DBUtil.performSuspending(__db, false, true, conn -> {
            SQLiteStatement _stmt = conn.prepare(_sql);
            try {
                int _argIndex = 1;
                // Binds in list iteration order from index 1 upward, so the nth UUID fills the nth
                // placeholder; a duplicate UUID only fills an extra placeholder and deletes
                // nothing more.
                for (String _item : visitUuids) {
                    _stmt.bindText(_argIndex, _item);
                    _argIndex++;
                }
                // A single step executes the DELETE, which removes every job with a matching
                // clientUuid whatever its status.
                _stmt.step();
            } finally {
                _stmt.close();
            }
            return Unit.INSTANCE;
        }, $completion);
        if (_outcome == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return _outcome;
        }
        return Unit.INSTANCE;
    }

    // ── Queries ──────────────────────────────────────────────────────────

    @Override
    public Object get(String id, Continuation<? super PrintJobLocal> $completion) {
        final String _sql = "SELECT * FROM print_job_local WHERE id = ?";
        // Reads run with isReadOnly true and inTransaction false, so they use a read-only
        // connection without opening a write transaction.
        return DBUtil.performSuspending(__db, true, false, conn -> {
            SQLiteStatement statement = conn.prepare(_sql);
            try {
                int _argIndex = 1;
                statement.bindText(_argIndex, id);
                // Column positions are looked up by name in the SELECT * result, so the table's
                // column order does not matter, but a renamed or missing column throws.
                int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "id");
                int _columnIndexOfClientUuid = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "clientUuid");
                int _columnIndexOfPrinterId = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "printerId");
                int _columnIndexOfPrinterAddress = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "printerAddress");
                int _columnIndexOfTemplateId = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "templateId");
                int _columnIndexOfStatus = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "status");
                int _columnIndexOfAttempts = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "attempts");
                int _columnIndexOfNextAttemptAt = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "nextAttemptAt");
                int _columnIndexOfLastError = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "lastError");
                int _columnIndexOfSource = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "source");
                // Stays null when no row matches, so get returns null for an unknown id; only the
                // first row is read.
                PrintJobLocal _result = null;
                if (statement.step()) {
                    final String _tmpId = statement.getText(_columnIndexOfId);
                    final String _tmpClientUuid = statement.getText(_columnIndexOfClientUuid);
                    final String _tmpPrinterId = statement.getText(_columnIndexOfPrinterId);
                    final String _tmpPrinterAddress = statement.getText(_columnIndexOfPrinterAddress);
                    final String _tmpTemplateId = statement.getText(_columnIndexOfTemplateId);
                    // Status text that is not one of the four names makes the converter throw,
                    // which fails the whole read.
                    final PrintJobStatus _tmpStatus = __PrintJobStatus_stringToEnum(statement.getText(_columnIndexOfStatus));
                    // attempts comes back as a long and is narrowed to int for the entity.
                    final int _tmpAttempts = (int) statement.getLong(_columnIndexOfAttempts);
                    final long _tmpNextAttemptAt = statement.getLong(_columnIndexOfNextAttemptAt);
                    final String _tmpLastError;
                    // A NULL lastError is read as null instead of being passed through getText.
                    if (statement.isNull(_columnIndexOfLastError)) {
                        _tmpLastError = null;
                    } else {
                        _tmpLastError = statement.getText(_columnIndexOfLastError);
                    }
                    final PrintJobSource _tmpSource = __PrintJobSource_stringToEnum(statement.getText(_columnIndexOfSource));
                    _result = new PrintJobLocal(
                            _tmpId, _tmpClientUuid, _tmpPrinterId, _tmpPrinterAddress,
                            _tmpTemplateId, _tmpStatus, _tmpAttempts, _tmpNextAttemptAt,
                            _tmpLastError, _tmpSource);
                }
                return _result;
            } finally {
                statement.close();
            }
        }, $completion);
    }

    @Override
    public Object due(long now, int limit, Continuation<? super List<PrintJobLocal>> $completion) {
        return DBUtil.performSuspending(__db, true, false, conn -> {
            // Selects PENDING jobs whose nextAttemptAt is at or before now, earliest first, capped
            // at limit; with now 1000, rows at 900, 1000 and 1100, and limit 5, it returns the 900
            // and 1000 jobs in that order.
            String _sql = "SELECT * FROM print_job_local WHERE status = 'PENDING' AND nextAttemptAt <= ? ORDER BY nextAttemptAt LIMIT ?";
            SQLiteStatement _stmt = conn.prepare(_sql);
            try {
                int _argIndex = 1;
                _stmt.bindLong(_argIndex, now);
                _argIndex = 2;
                // limit is bound as a parameter; a limit of 0 gives an empty list, and in SQLite a
                // negative limit removes the cap.
                _stmt.bindLong(_argIndex, limit);
                int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
                int _columnIndexOfClientUuid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "clientUuid");
                int _columnIndexOfPrinterId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "printerId");
                int _columnIndexOfPrinterAddress = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "printerAddress");
                int _columnIndexOfTemplateId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "templateId");
                int _columnIndexOfStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "status");
                int _columnIndexOfAttempts = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "attempts");
                int _columnIndexOfNextAttemptAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "nextAttemptAt");
                int _columnIndexOfLastError = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastError");
                int _columnIndexOfSource = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "source");
                // The list is empty, not null, when nothing is due; each row is mapped the same
                // way as in get.
                final List<PrintJobLocal> _result = new ArrayList<>();
                while (_stmt.step()) {
                    final PrintJobLocal _item;
                    final String _tmpId = _stmt.getText(_columnIndexOfId);
                    final String _tmpClientUuid = _stmt.getText(_columnIndexOfClientUuid);
                    final String _tmpPrinterId = _stmt.getText(_columnIndexOfPrinterId);
                    final String _tmpPrinterAddress = _stmt.getText(_columnIndexOfPrinterAddress);
                    final String _tmpTemplateId = _stmt.getText(_columnIndexOfTemplateId);
                    final PrintJobStatus _tmpStatus = __PrintJobStatus_stringToEnum(_stmt.getText(_columnIndexOfStatus));
                    final int _tmpAttempts = (int) _stmt.getLong(_columnIndexOfAttempts);
                    final long _tmpNextAttemptAt = _stmt.getLong(_columnIndexOfNextAttemptAt);
                    final String _tmpLastError;
                    if (_stmt.isNull(_columnIndexOfLastError)) {
                        _tmpLastError = null;
                    } else {
                        _tmpLastError = _stmt.getText(_columnIndexOfLastError);
                    }
                    final PrintJobSource _tmpSource = __PrintJobSource_stringToEnum(_stmt.getText(_columnIndexOfSource));
                    _item = new PrintJobLocal(
                            _tmpId, _tmpClientUuid, _tmpPrinterId, _tmpPrinterAddress,
                            _tmpTemplateId, _tmpStatus, _tmpAttempts, _tmpNextAttemptAt,
                            _tmpLastError, _tmpSource);
                    _result.add(_item);
                }
                return _result;
            } finally {
                _stmt.close();
            }
        }, $completion);
    }

    @Override
    public Object forVisit(String clientUuid, Continuation<? super List<PrintJobLocal>> $completion) {
        // Returns every job for the client UUID in any status; with no ORDER BY the list order is
        // whatever SQLite produces, and an empty list means there are none.
        final String _sql = "SELECT * FROM print_job_local WHERE clientUuid = ?";
        return DBUtil.performSuspending(__db, true, false, conn -> {
            SQLiteStatement statement = conn.prepare(_sql);
            try {
                int _argIndex = 1;
                statement.bindText(_argIndex, clientUuid);
                int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "id");
                int _columnIndexOfClientUuid = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "clientUuid");
                int _columnIndexOfPrinterId = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "printerId");
                int _columnIndexOfPrinterAddress = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "printerAddress");
                int _columnIndexOfTemplateId = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "templateId");
                int _columnIndexOfStatus = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "status");
                int _columnIndexOfAttempts = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "attempts");
                int _columnIndexOfNextAttemptAt = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "nextAttemptAt");
                int _columnIndexOfLastError = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "lastError");
                int _columnIndexOfSource = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "source");
                final List<PrintJobLocal> _result = new ArrayList<>();
                while (statement.step()) {
                    final PrintJobLocal _item;
                    final String _tmpId = statement.getText(_columnIndexOfId);
                    final String _tmpClientUuid = statement.getText(_columnIndexOfClientUuid);
                    final String _tmpPrinterId = statement.getText(_columnIndexOfPrinterId);
                    final String _tmpPrinterAddress = statement.getText(_columnIndexOfPrinterAddress);
                    final String _tmpTemplateId = statement.getText(_columnIndexOfTemplateId);
                    final PrintJobStatus _tmpStatus = __PrintJobStatus_stringToEnum(statement.getText(_columnIndexOfStatus));
                    final int _tmpAttempts = (int) statement.getLong(_columnIndexOfAttempts);
                    final long _tmpNextAttemptAt = statement.getLong(_columnIndexOfNextAttemptAt);
                    final String _tmpLastError;
                    if (statement.isNull(_columnIndexOfLastError)) {
                        _tmpLastError = null;
                    } else {
                        _tmpLastError = statement.getText(_columnIndexOfLastError);
                    }
                    final PrintJobSource _tmpSource = __PrintJobSource_stringToEnum(statement.getText(_columnIndexOfSource));
                    _item = new PrintJobLocal(
                            _tmpId, _tmpClientUuid, _tmpPrinterId, _tmpPrinterAddress,
                            _tmpTemplateId, _tmpStatus, _tmpAttempts, _tmpNextAttemptAt,
                            _tmpLastError, _tmpSource);
                    _result.add(_item);
                }
                return _result;
            } finally {
                statement.close();
            }
        }, $completion);
    }

    @Override
    public Object pendingCount(Continuation<? super Integer> $completion) {
        // Counts open jobs, PENDING and PRINTING alike, so a job in progress is counted until it
        // is settled or failed; DONE and FAILED rows are excluded.
        final String _sql = "SELECT COUNT(*) FROM print_job_local WHERE status IN ('PENDING', 'PRINTING')";
        return DBUtil.performSuspending(__db, true, false, conn -> {
            SQLiteStatement statement = conn.prepare(_sql);
            try {
                int _result = 0;
                // COUNT(*) always yields one row, so the 0 default is only a fallback; the long is
                // narrowed to int.
                if (statement.step()) {
                    _result = (int) statement.getLong(0);
                }
                return _result;
            } finally {
                statement.close();
            }
        }, $completion);
    }

    @Override
    public Flow observePendingCount() {
        // createFlow watches print_job_local through the database's invalidation tracking and runs
        // the count again after each change to that table; false means the query runs without a
        // transaction.
        return FlowUtil.createFlow(__db, false, new String[]{"print_job_local"}, conn -> {
            // Uses the same SQL as pendingCount, so both report the same number for the same table
            // contents.
            final String _sql = "SELECT COUNT(*) FROM print_job_local WHERE status IN ('PENDING', 'PRINTING')";
            SQLiteStatement _stmt = conn.prepare(_sql);
            try {
                final int _result;
                if (_stmt.step()) {
                    _result = (int) _stmt.getLong(0);
                } else {
                    _result = 0;
                }
                return _result;
            } finally {
                _stmt.close();
            }
        });
    }

    // ── Enum ↔ String conversion ─────────────────────────────────────────

    private final String __PrintJobSource_enumToString(PrintJobSource _value) {
        // Writes each constant as its exact name; these strings must stay equal to the literals
        // used in markPrinting, failInterrupted, due and the count queries.
        switch (_value) {
            case SIGN_IN:
                return "SIGN_IN";
            case REPRINT:
                return "REPRINT";
            default:
                // Reached only by a value other than SIGN_IN and REPRINT.
                throw new NoWhenBranchMatchedException();
        }
    }

    private final PrintJobSource __PrintJobSource_stringToEnum(String _value) {
        // Intrinsics.areEqual accepts null, so a NULL source column ends in the
        // IllegalArgumentException below rather than a NullPointerException.
        if (Intrinsics.areEqual(_value, "SIGN_IN")) {
            return PrintJobSource.SIGN_IN;
        } else if (Intrinsics.areEqual(_value, "REPRINT")) {
            return PrintJobSource.REPRINT;
        } else {
            throw new IllegalArgumentException(
                    "Can't convert value to enum, unknown value: " + _value);
        }
    }

    private final String __PrintJobStatus_enumToString(PrintJobStatus _value) {
        switch (_value) {
            case PENDING:
                return "PENDING";
            case PRINTING:
                return "PRINTING";
            case DONE:
                return "DONE";
            case FAILED:
                return "FAILED";
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    private final PrintJobStatus __PrintJobStatus_stringToEnum(String _value) {
        // A Java switch on a null String throws NullPointerException, so, unlike the source
        // converter, a NULL status fails before it reaches the default branch.
        switch (_value) {
            case "PENDING":
                return PrintJobStatus.PENDING;
            case "PRINTING":
                return PrintJobStatus.PRINTING;
            case "DONE":
                return PrintJobStatus.DONE;
            case "FAILED":
                return PrintJobStatus.FAILED;
            default:
                // Any other text, including a different letter case such as 'pending', is
                // rejected, so rows must hold exactly one of the four names.
                throw new IllegalArgumentException("Can't convert value to enum, unknown value: ".concat(_value));
        }
    }

    // ── Companion ────────────────────────────────────────────────────────

    public static final class Companion {
        /**
         * Private, so the static Companion field is the sole instance.
         */
        private Companion() {
        }

        /**
         * Returns the shared empty list.
         */
        public final List<KClass<?>> getRequiredConverters() {
            // The list is empty; the enum columns are handled by the private converters in this
            // class rather than by separate converter classes.
            return CollectionsKt.emptyList();
        }
    }
}
