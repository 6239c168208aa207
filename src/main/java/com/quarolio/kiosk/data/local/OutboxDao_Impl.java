/*
 * Stores and queries rows of the outbox_event table through a RoomDatabase. Each public method
 * except observePendingCount builds its SQL and passes a lambda to DBUtil.performSuspending.
 * Queries run read-only without a transaction, while insert, update, releaseSending and
 * deleteForVisits run as writes inside a transaction. Each lambda calls a private static helper:
 * insert goes through the shared insert adapter, and every other helper prepares the statement on
 * the given connection, binds arguments, steps it and closes it in a finally block. Row readers
 * map the same nine columns into OutboxEvent, and status text passes through the paired
 * enum/string converters. observePendingCount instead uses FlowUtil.createFlow over outbox_event,
 * so its count is queried again as that table changes.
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
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.reflect.KClass;
import kotlinx.coroutines.flow.Flow;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * All per-call state lives in local SQL strings and lambdas; the only instance fields are the
 * database and the insert adapter, both set once in the constructor.
 */
public final class OutboxDao_Impl implements OutboxDao {
    /**
     * Created with a null marker; its one method reports that no type converters are required.
     */
    public static final Companion Companion = new Companion(null);
    private final RoomDatabase __db;
    /**
     * Built once and reused by every insert call. Its SQL is INSERT OR ABORT, so a row that breaks
     * a table constraint, such as a repeated key, makes the insert throw rather than replace the
     * stored row.
     */
    private final EntityInsertAdapter __insertAdapterOfOutboxEvent;
    public static final int $stable = 8;

    public OutboxDao_Impl(RoomDatabase database) {
        this.__db = database;
        // The adapter supplies the INSERT text and binds an OutboxEvent's nine fields to its nine
        // placeholders.
        this.__insertAdapterOfOutboxEvent = new EntityInsertAdapter() {
            @Override
            public void bind(SQLiteStatement statement, Object entity) {
                // Bridges the untyped callback to the typed overload below; an entity that is not
                // an OutboxEvent throws ClassCastException here.
                bind(statement, (OutboxEvent) entity);
            }

            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `outbox_event` (`eventId`,`clientUuid`,`type`,`payloadJson`,`occurredAt`,`status`,`attempts`,`nextAttemptAt`,`lastError`) VALUES (?,?,?,?,?,?,?,?,?)";
            }

            // Binds fields in the same order as the column list in createQuery, indexes 1 to 9;
            // reordering either side alone would write values into the wrong columns.
            public void bind(SQLiteStatement statement, OutboxEvent entity) {
                statement.bindText(1, entity.getEventId());
                statement.bindText(2, entity.getClientUuid());
                statement.bindText(3, entity.getType());
                statement.bindText(4, entity.getPayloadJson());
                statement.bindLong(5, entity.getOccurredAt());
                // Status is stored as its enum name text, e.g. OutboxStatus.PENDING becomes
                // 'PENDING', the same strings the queries below compare against.
                statement.bindText(6, OutboxDao_Impl.this.__OutboxStatus_enumToString(entity.getStatus()));
                statement.bindLong(7, entity.getAttempts());
                statement.bindLong(8, entity.getNextAttemptAt());
                String lastError = entity.getLastError();
                // lastError is the one field checked for null here; a null message is written as
                // SQL NULL instead of passing null to bindText.
                if (lastError == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindText(9, lastError);
                }
            }
        };
    }

    /**
     * Writes one event through the insert adapter inside a write transaction (read-only false,
     * transaction true).
     */
    @Override
    public Object insert(OutboxEvent outboxEvent, Continuation<? super Unit> continuation) {
        Object call = DBUtil.performSuspending(this.__db, false, true, connection -> insert$lambda$0(this, outboxEvent, connection),
                continuation);
        // If the call suspends, the marker is returned so the caller resumes later. Otherwise the
        // write's result is dropped and Unit.INSTANCE is returned.
        if (call == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return call;
        }
        return Unit.INSTANCE;
    }

    /**
     * Returns PENDING events whose retry time has arrived, plus any whose nextAttemptAt lies more
     * than horizon past now, oldest occurredAt first, at most limit rows. With now 1000 and
     * horizon 500, rows at 900 and 2000 qualify while 1200 does not.
     */
    @Override
    public Object due(long now, int limit, long horizon, Continuation<? super List<OutboxEvent>> continuation) {
        // The two-sided test needs now bound twice: once for the first comparison and once for the
        // left side of ? + ?. In SQLite a negative LIMIT places no upper bound on the rows.
        final String sql = "SELECT * FROM outbox_event WHERE status = 'PENDING' AND (nextAttemptAt <= ? OR nextAttemptAt > ? + ?) ORDER BY occurredAt LIMIT ?";
        return DBUtil.performSuspending(this.__db, true, false, connection -> due$lambda$0(sql, now, horizon, limit, this, connection),
                continuation);
    }

    /**
     * Counts PENDING and SENDING rows together, so events currently being sent still count as
     * outstanding; the result is boxed as Integer.
     */
    @Override
    public Object pendingCount(Continuation<? super Integer> continuation) {
        final String sql = "SELECT COUNT(*) FROM outbox_event WHERE status IN ('PENDING', 'SENDING')";
        return DBUtil.performSuspending(this.__db, true, false, connection -> pendingCount$lambda$0(sql, connection),
                continuation);
    }

    /**
     * Sets status, nextAttemptAt and lastError outright but adds attemptsDelta to the stored
     * attempts, so passing 0 keeps the count and 1 records one more try. An eventId that matches
     * no row changes nothing and raises no error.
     */
    @Override
    public Object update(String eventId, OutboxStatus outboxStatus, long nextAttemptAt, String lastError,
            int attemptsDelta, Continuation<? super Unit> continuation) {
        final String sql = "UPDATE outbox_event SET status = ?, attempts = attempts + ?, nextAttemptAt = ?, lastError = ? WHERE eventId = ?";
        Object call = DBUtil.performSuspending(this.__db, false, true, connection -> update$lambda$0(sql, this, outboxStatus, attemptsDelta, nextAttemptAt, lastError,
                        eventId, connection),
                continuation);
        if (call == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return call;
        }
        return Unit.INSTANCE;
    }

    /**
     * Lists FAILED events oldest first; the read runs without a transaction.
     */
    @Override
    public Object failed(Continuation<? super List<OutboxEvent>> continuation) {
        final String sql = "SELECT * FROM outbox_event WHERE status = 'FAILED' ORDER BY occurredAt";
        return DBUtil.performSuspending(this.__db, true, false, connection -> failed$lambda$0(sql, this, connection),
                continuation);
    }

    /**
     * visitUuid is matched against the clientUuid column, returning every event of that visit in
     * any status, oldest first.
     */
    @Override
    public Object forVisit(String visitUuid, Continuation<? super List<OutboxEvent>> continuation) {
        final String sql = "SELECT * FROM outbox_event WHERE clientUuid = ? ORDER BY occurredAt";
        return DBUtil.performSuspending(this.__db, true, false, connection -> forVisit$lambda$0(sql, visitUuid, this, connection),
                continuation);
    }

    /**
     * Moves every SENDING row back to PENDING and returns how many rows moved, so those rows match
     * the status test in due again.
     */
    @Override
    public Object releaseSending(Continuation<? super Integer> continuation) {
        final String sql = "UPDATE outbox_event SET status = 'PENDING' WHERE status = 'SENDING'";
        return DBUtil.performSuspending(this.__db, false, true, connection -> releaseSending$lambda$0(sql, connection),
                continuation);
    }

    /**
     * Deletes all events whose clientUuid is in the list, in one write transaction. The SQL is
     * rebuilt per call because the placeholder count depends on the list size.
     */
    @Override
    public Object deleteForVisits(List<String> list, Continuation<? super Unit> continuation) {
        StringBuilder builder = new StringBuilder();
        builder.append("DELETE FROM outbox_event WHERE clientUuid IN (");
        // appendPlaceholders writes one ? per element separated by commas: a list of three gives
        // IN (?,?,?), which the helper below fills from index 1.
        StringUtil.appendPlaceholders(builder, list.size());
        builder.append(")");
        final String sql = builder.toString();
        Object call = DBUtil.performSuspending(this.__db, false, true, connection -> deleteForVisits$lambda$0(sql, list, connection),
                continuation);
        if (call == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return call;
        }
        return Unit.INSTANCE;
    }

    /**
     * Looks up a single event by eventId and yields null when no row has that id.
     */
    @Override
    public Object get(String id, Continuation<? super OutboxEvent> continuation) {
        final String sql = "SELECT * FROM outbox_event WHERE eventId = ?";
        return DBUtil.performSuspending(this.__db, true, false, connection -> get$lambda$0(sql, id, this, connection),
                continuation);
    }

    /**
     * Earliest occurredAt among PENDING and SENDING rows, or null when none are outstanding.
     */
    @Override
    public Object oldestPendingAt(Continuation<? super Long> continuation) {
        final String sql = "SELECT MIN(occurredAt) FROM outbox_event WHERE status IN ('PENDING', 'SENDING')";
        return DBUtil.performSuspending(this.__db, true, false, connection -> oldestPendingAt$lambda$0(sql, connection),
                continuation);
    }

    /**
     * Distinct clientUuid values that still have an unsent 'visit.signed_out' event (PENDING or
     * SENDING); a visit with several such events appears once.
     */
    @Override
    public Object openSignOutKeys(Continuation<? super List<String>> continuation) {
        final String sql = "SELECT DISTINCT clientUuid FROM outbox_event WHERE type = 'visit.signed_out' AND status IN ('PENDING', 'SENDING')";
        return DBUtil.performSuspending(this.__db, true, false, connection -> openSignOutKeys$lambda$0(sql, connection),
                continuation);
    }

    /**
     * Earliest nextAttemptAt among PENDING rows only, so SENDING rows never affect it; null when
     * nothing is pending.
     */
    @Override
    public Object nextDueAt(Continuation<? super Long> continuation) {
        final String sql = "SELECT MIN(nextAttemptAt) FROM outbox_event WHERE status = 'PENDING'";
        return DBUtil.performSuspending(this.__db, true, false, connection -> nextDueAt$lambda$0(sql, connection),
                continuation);
    }

    /**
     * Same count as pendingCount but as a Flow; the query runs again whenever a write invalidates
     * the outbox_event table, so collectors see each new count.
     */
    @Override
    public Flow observePendingCount() {
        final String sql = "SELECT COUNT(*) FROM outbox_event WHERE status IN ('PENDING', 'SENDING')";
        return FlowUtil.createFlow(this.__db, false, new String[]{"outbox_event"}, connection -> observePendingCount$lambda$0(sql, connection));
    }

    /**
     * Runs on the connection handed in by performSuspending; the adapter prepares its INSERT,
     * binds the event and executes it.
     */
    private static Unit insert$lambda$0(OutboxDao_Impl impl, OutboxEvent outboxEvent, SQLiteConnection connection) {
        impl.__insertAdapterOfOutboxEvent.insert(connection, outboxEvent);
        return Unit.INSTANCE;
    }

    /**
     * Reads at most one row: the statement is stepped once, so even if several rows matched only
     * the first would be mapped.
     */
    private static OutboxEvent get$lambda$0(String sql, String id, OutboxDao_Impl impl, SQLiteConnection connection) {
        try {
            SQLiteStatement statement = connection.prepare(sql);
            try {
                statement.bindText(1, id);
                // Indexes are looked up by name from the SELECT * result, so column order in the
                // table does not matter; a missing column throws before any row is read.
                int eventIdIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "eventId");
                int clientUuidIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "clientUuid");
                int typeIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "type");
                int payloadJsonIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "payloadJson");
                int occurredAtIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "occurredAt");
                int statusIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "status");
                int attemptsIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "attempts");
                int nextAttemptAtIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "nextAttemptAt");
                int lastErrorIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "lastError");
                OutboxEvent outboxEvent = null;
                if (statement.step()) {
                    String eventId = statement.getText(eventIdIndex);
                    String clientUuid = statement.getText(clientUuidIndex);
                    String type = statement.getText(typeIndex);
                    String payloadJson = statement.getText(payloadJsonIndex);
                    long occurredAt = statement.getLong(occurredAtIndex);
                    // Status text goes through stringToEnum, which throws on any value other than
                    // the four names.
                    OutboxStatus status = impl.__OutboxStatus_stringToEnum(statement.getText(statusIndex));
                    // attempts is read as a long and narrowed to int.
                    int attempts = (int) statement.getLong(attemptsIndex);
                    long nextAttemptAt = statement.getLong(nextAttemptAtIndex);
                    // Checking isNull first keeps a NULL lastError as null rather than reading it
                    // as text.
                    String lastError = statement.isNull(lastErrorIndex) ? null : statement.getText(lastErrorIndex);
                    outboxEvent = new OutboxEvent(eventId, clientUuid, type, payloadJson, occurredAt, status, attempts,
                            nextAttemptAt, lastError);
                }
                return outboxEvent;
            } finally {
                // Closing in finally releases the statement whether mapping succeeds or throws.
                statement.close();
            }
        } catch (Throwable thrown) {
            // rethrow passes the failure on unchanged, checked exceptions included, so callers see
            // the original error type.
            throw rethrow(thrown);
        }
    }

    /**
     * Bind order follows the UPDATE placeholders: status text, attempts delta, next attempt time,
     * error text or NULL, then the eventId in the WHERE clause.
     */
    private static Unit update$lambda$0(String sql, OutboxDao_Impl impl, OutboxStatus outboxStatus, int attemptsDelta,
            long nextAttemptAt, String lastError, String eventId, SQLiteConnection connection) {
        try {
            SQLiteStatement statement = connection.prepare(sql);
            try {
                statement.bindText(1, impl.__OutboxStatus_enumToString(outboxStatus));
                statement.bindLong(2, attemptsDelta);
                statement.bindLong(3, nextAttemptAt);
                if (lastError == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindText(4, lastError);
                }
                statement.bindText(5, eventId);
                // A single step executes the UPDATE; the number of changed rows is not read.
                statement.step();
            } finally {
                statement.close();
            }
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Binds each list element in iteration order, so the number of bound values equals the
     * placeholders written by deleteForVisits.
     */
    private static Unit deleteForVisits$lambda$0(String sql, List<String> list, SQLiteConnection connection) {
        try {
            SQLiteStatement statement = connection.prepare(sql);
            try {
                // Placeholders are numbered from 1, one per client UUID.
                Iterator<String> iterator = list.iterator();
                int index = 1;
                while (iterator.hasNext()) {
                    statement.bindText(index, iterator.next());
                    index++;
                }
                // One step runs the DELETE; no result is read.
                statement.step();
            } finally {
                statement.close();
            }
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Binds now, now, horizon and limit in placeholder order, then maps every returned row to an
     * OutboxEvent.
     */
    private static List<OutboxEvent> due$lambda$0(String sql, long now, long horizon, int limit, OutboxDao_Impl impl,
            SQLiteConnection connection) {
        try {
            SQLiteStatement statement = connection.prepare(sql);
            try {
                statement.bindLong(1, now);
                statement.bindLong(2, now);
                statement.bindLong(3, horizon);
                statement.bindLong(4, limit);
                int eventIdIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "eventId");
                int clientUuidIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "clientUuid");
                int typeIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "type");
                int payloadJsonIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "payloadJson");
                int occurredAtIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "occurredAt");
                int statusIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "status");
                int attemptsIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "attempts");
                int nextAttemptAtIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "nextAttemptAt");
                int lastErrorIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "lastError");
                ArrayList<OutboxEvent> arrayList = new ArrayList<>();
                // Steps until no rows remain; the SQL LIMIT caps the list at limit entries.
                while (statement.step()) {
                    String eventId = statement.getText(eventIdIndex);
                    String clientUuid = statement.getText(clientUuidIndex);
                    String type = statement.getText(typeIndex);
                    String payloadJson = statement.getText(payloadJsonIndex);
                    long occurredAt = statement.getLong(occurredAtIndex);
                    OutboxStatus status = impl.__OutboxStatus_stringToEnum(statement.getText(statusIndex));
                    int attempts = (int) statement.getLong(attemptsIndex);
                    long nextAttemptAt = statement.getLong(nextAttemptAtIndex);
                    String lastError = statement.isNull(lastErrorIndex) ? null : statement.getText(lastErrorIndex);
                    arrayList.add(new OutboxEvent(eventId, clientUuid, type, payloadJson, occurredAt, status, attempts,
                            nextAttemptAt, lastError));
                }
                return arrayList;
            } finally {
                statement.close();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Same row mapping as due, with the single visitUuid bound to the clientUuid filter.
     */
    private static List<OutboxEvent> forVisit$lambda$0(String sql, String visitUuid, OutboxDao_Impl impl,
            SQLiteConnection connection) {
        try {
            SQLiteStatement statement = connection.prepare(sql);
            try {
                statement.bindText(1, visitUuid);
                int eventIdIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "eventId");
                int clientUuidIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "clientUuid");
                int typeIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "type");
                int payloadJsonIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "payloadJson");
                int occurredAtIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "occurredAt");
                int statusIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "status");
                int attemptsIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "attempts");
                int nextAttemptAtIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "nextAttemptAt");
                int lastErrorIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "lastError");
                ArrayList<OutboxEvent> arrayList = new ArrayList<>();
                while (statement.step()) {
                    String eventId = statement.getText(eventIdIndex);
                    String clientUuid = statement.getText(clientUuidIndex);
                    String type = statement.getText(typeIndex);
                    String payloadJson = statement.getText(payloadJsonIndex);
                    long occurredAt = statement.getLong(occurredAtIndex);
                    OutboxStatus status = impl.__OutboxStatus_stringToEnum(statement.getText(statusIndex));
                    int attempts = (int) statement.getLong(attemptsIndex);
                    long nextAttemptAt = statement.getLong(nextAttemptAtIndex);
                    String lastError = statement.isNull(lastErrorIndex) ? null : statement.getText(lastErrorIndex);
                    arrayList.add(new OutboxEvent(eventId, clientUuid, type, payloadJson, occurredAt, status, attempts,
                            nextAttemptAt, lastError));
                }
                return arrayList;
            } finally {
                statement.close();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * The query has no placeholders, so nothing is bound before reading rows.
     */
    private static List<OutboxEvent> failed$lambda$0(String sql, OutboxDao_Impl impl, SQLiteConnection connection) {
        try {
            SQLiteStatement statement = connection.prepare(sql);
            try {
                int eventIdIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "eventId");
                int clientUuidIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "clientUuid");
                int typeIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "type");
                int payloadJsonIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "payloadJson");
                int occurredAtIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "occurredAt");
                int statusIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "status");
                int attemptsIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "attempts");
                int nextAttemptAtIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "nextAttemptAt");
                int lastErrorIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "lastError");
                ArrayList<OutboxEvent> arrayList = new ArrayList<>();
                while (statement.step()) {
                    String eventId = statement.getText(eventIdIndex);
                    String clientUuid = statement.getText(clientUuidIndex);
                    String type = statement.getText(typeIndex);
                    String payloadJson = statement.getText(payloadJsonIndex);
                    long occurredAt = statement.getLong(occurredAtIndex);
                    OutboxStatus status = impl.__OutboxStatus_stringToEnum(statement.getText(statusIndex));
                    int attempts = (int) statement.getLong(attemptsIndex);
                    long nextAttemptAt = statement.getLong(nextAttemptAtIndex);
                    String lastError = statement.isNull(lastErrorIndex) ? null : statement.getText(lastErrorIndex);
                    arrayList.add(new OutboxEvent(eventId, clientUuid, type, payloadJson, occurredAt, status, attempts,
                            nextAttemptAt, lastError));
                }
                return arrayList;
            } finally {
                statement.close();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Runs the status reset and reports its row count.
     */
    private static int releaseSending$lambda$0(String sql, SQLiteConnection connection) {
        try {
            SQLiteStatement statement = connection.prepare(sql);
            try {
                statement.step();
                // Number of rows changed by the update.
                return SQLiteConnectionUtil.getTotalChangedRows(connection);
            } finally {
                statement.close();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * COUNT(*) always returns one row, so the 0 fallback only applies if step yields none; the
     * long count is narrowed to int.
     */
    private static int pendingCount$lambda$0(String sql, SQLiteConnection connection) {
        try {
            SQLiteStatement statement = connection.prepare(sql);
            try {
                return statement.step() ? (int) statement.getLong(0) : 0;
            } finally {
                statement.close();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Called by the flow for each emission; identical to the pendingCount reader.
     */
    private static int observePendingCount$lambda$0(String sql, SQLiteConnection connection) {
        try {
            SQLiteStatement statement = connection.prepare(sql);
            try {
                return statement.step() ? (int) statement.getLong(0) : 0;
            } finally {
                statement.close();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * MIN over no matching rows still returns one row holding NULL, which the isNull check turns
     * into a null result instead of 0.
     */
    private static Long oldestPendingAt$lambda$0(String sql, SQLiteConnection connection) {
        try {
            SQLiteStatement statement = connection.prepare(sql);
            try {
                return statement.step() && !statement.isNull(0) ? Long.valueOf(statement.getLong(0)) : null;
            } finally {
                statement.close();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Same null handling as oldestPendingAt: an empty PENDING set gives null, not 0.
     */
    private static Long nextDueAt$lambda$0(String sql, SQLiteConnection connection) {
        try {
            SQLiteStatement statement = connection.prepare(sql);
            try {
                return statement.step() && !statement.isNull(0) ? Long.valueOf(statement.getLong(0)) : null;
            } finally {
                statement.close();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Collects column 0 of each row into a list; an empty list means no open sign-out events.
     */
    private static List<String> openSignOutKeys$lambda$0(String sql, SQLiteConnection connection) {
        try {
            SQLiteStatement statement = connection.prepare(sql);
            try {
                ArrayList<String> arrayList = new ArrayList<>();
                while (statement.step()) {
                    arrayList.add(statement.getText(0));
                }
                return arrayList;
            } finally {
                statement.close();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Maps each status to its exact name; a null value makes the switch throw NullPointerException
     * before any case is tried.
     */
    private String __OutboxStatus_enumToString(OutboxStatus value) {
        switch (value) {
            case PENDING:
                return "PENDING";
            case SENDING:
                return "SENDING";
            case DONE:
                return "DONE";
            case FAILED:
                return "FAILED";
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    private OutboxStatus __OutboxStatus_stringToEnum(String value) {
        // Only the four exact names map to a status. Any other stored text throws
        // IllegalArgumentException, and a null value makes the switch throw NullPointerException.
        switch (value) {
            case "SENDING":
                return OutboxStatus.SENDING;
            case "DONE":
                return OutboxStatus.DONE;
            case "PENDING":
                return OutboxStatus.PENDING;
            case "FAILED":
                return OutboxStatus.FAILED;
            default:
                // The message carries the unmatched stored text.
                String message = "Can't convert value to enum, unknown value: ".concat(value);
                throw new IllegalArgumentException(message);
        }
    }

    /**
     * Holds no state; it only exposes the converter list.
     */
    public static final class Companion {
        private Companion() {
        }

        /**
         * The marker argument is ignored; this constructor just calls the private one, and the
         * Companion field above passes null for it.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Always an empty list; status conversion is handled by this class's private methods.
         */
        public final List<KClass<?>> getRequiredConverters() {
            return CollectionsKt.emptyList();
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so the original throwable leaves as-is whatever its type;
        // the RuntimeException return type only lets callers write throw rethrow(thrown), and no
        // value is ever returned.
        throw (T) thrown;
    }
}
