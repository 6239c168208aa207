/*
 * Implements the visit DAO on a Room database with hand-written SQLite statements. Each public
 * method passes a static run* entry point to DBUtil.performSuspending, or to FlowUtil.createFlow
 * for the streams, and Room supplies the connection. The run* method fixes the SQL text and calls
 * a private body that prepares, binds, steps and closes the statement. Row readers map the ten
 * remote_visit columns by name into RemoteVisit objects. Writes go through two insert adapters
 * that are built in the constructor and shared for the life of the instance. Flows re-query
 * whenever their table is written.
 */
package com.quarolio.kiosk.data.local;

import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.coroutines.FlowUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteConnectionUtil;
import androidx.room.util.SQLiteStatementUtil;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.reflect.KClass;
import kotlinx.coroutines.flow.Flow;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class OnSiteDao_Impl implements OnSiteDao {
    /**
     * Singleton holder for the list of type converters that Room asks this DAO for.
     */
    public static final OnSiteDao_Impl.Companion Companion = new Companion();
    /**
     * Database that every query, write and flow in this class runs against.
     */
    private final RoomDatabase __db;
    /**
     * Upsert adapter for remote_visit rows, used only by insertAll.
     */
    private final EntityInsertAdapter __insertAdapterOfRemoteVisit;
    /**
     * Upsert adapter for the snapshot row, used only by saveSnapshot.
     */
    private final EntityInsertAdapter __insertAdapterOfOnSiteSnapshot;

    public OnSiteDao_Impl(RoomDatabase __db) {
        super();
        this.__db = __db;
        // Both adapters are created once here and reused by every insert, so they must not hold
        // per-call state.
        __insertAdapterOfRemoteVisit = new OnSiteDao_Impl$1();
        __insertAdapterOfOnSiteSnapshot = new OnSiteDao_Impl$2();
    }

    // Static entry points invoked by the query lambdas; each binds its SQL text.
    public static Unit runSaveSnapshot(OnSiteDao_Impl impl, OnSiteSnapshot snapshot, SQLiteConnection connection) {
        // The snapshot body is static and needs the instance's adapter, which is why the instance
        // is passed in explicitly.
        return saveSnapshot$lambda$0(impl, snapshot, connection);
    }

    /**
     * Runs the given SELECT and returns every row as a RemoteVisit, in the order the database
     * yields them. An empty table gives an empty list, not null.
     */
    private static final List all$lambda$0(String sql, SQLiteConnection connection) {
        try {
            SQLiteStatement statement = connection.prepare(sql);
            ArrayList list;
            try {
                // Columns are found by name, not by position, so the column order of SELECT * does
                // not matter. A missing column throws before any row is read.
                int visitIdIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "visitId");
                int clientUuidIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "clientUuid");
                int visitorNameIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "visitorName");
                int visitorCompanyIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "visitorCompany");
                int visitorEmailIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "visitorEmail");
                int visitorPhoneIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "visitorPhone");
                int signOutCodeIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "signOutCode");
                int signedInAtIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "signedInAt");
                int staffNameIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "staffName");
                int signedOutAtIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "signedOutAt");
                list = new ArrayList<>();
                // step() returns false once the rows run out, which ends the loop. On an empty
                // result it is false on the first call.
                while (statement.step()) {
                    String visitId = statement.getText(visitIdIndex);
                    boolean clientUuidNull = statement.isNull(clientUuidIndex);
                    // Declared inside the loop so that each row starts with no sign-out time. It
                    // is set only when the column holds a value, so an open visit keeps null.
                    Long signedOutAt = null;
                    String clientUuid = clientUuidNull ? null : statement.getText(clientUuidIndex);
                    // visitorName, visitId and signedInAt are read without null checks, matching
                    // the insert adapter, which always binds them as values.
                    String visitorName = statement.getText(visitorNameIndex);
                    String visitorCompany = statement.isNull(visitorCompanyIndex) ? null : statement.getText(visitorCompanyIndex);
                    String visitorEmail = statement.isNull(visitorEmailIndex) ? null : statement.getText(visitorEmailIndex);
                    String visitorPhone = statement.isNull(visitorPhoneIndex) ? null : statement.getText(visitorPhoneIndex);
                    String signOutCode = statement.isNull(signOutCodeIndex) ? null : statement.getText(signOutCodeIndex);
                    long signedInAt = statement.getLong(signedInAtIndex);
                    String staffName = statement.isNull(staffNameIndex) ? null : statement.getText(staffNameIndex);
                    if (!statement.isNull(signedOutAtIndex)) {
                        signedOutAt = statement.getLong(signedOutAtIndex);
                    }
                    list.add(new RemoteVisit(visitId, clientUuid, visitorName, visitorCompany, visitorEmail,
                            visitorPhone, signOutCode, signedInAt, staffName, signedOutAt));
                }
            } finally {
                // Closing in finally releases the statement even when reading a row throws.
                statement.close();
            }
            return list;
        } catch (Throwable throwable) {
            // sneakyThrow throws the exception itself, so this throw is never reached. It only
            // lets the compiler see that the method ends here, and the original exception
            // propagates unwrapped.
            throw sneakyThrow(throwable);
        }
    }

    public static RemoteVisit runGet(String visitId, SQLiteConnection connection) {
        // Looks up a single visit by its visitId.
        return get$lambda$0("SELECT * FROM remote_visit WHERE visitId = ?", visitId, connection);
    }

    public static List<RemoteVisit> runObserveSignedIn(SQLiteConnection connection) {
        // Selects open visits only, newest sign-in first. For example, rows signed in at 100 and
        // 250 are returned as 250 then 100.
        return observeSignedIn$lambda$0("SELECT * FROM remote_visit WHERE signedOutAt IS NULL ORDER BY signedInAt DESC",
                connection);
    }

    /**
     * Runs a statement that returns no rows; a single step() executes it to completion.
     */
    private static final Unit clear$lambda$0(String sql, SQLiteConnection connection) {
        try {
            SQLiteStatement statement = connection.prepare(sql);
            try {
                statement.step();
            } finally {
                statement.close();
            }
            return Unit.INSTANCE;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Binds the code and reads the single count column. COUNT(*) always yields one row, so the 0
     * fallback applies only if step() finds none. For example, three open visits with two holding
     * the bound code gives 2.
     */
    private static final int countSignedInWithCode$lambda$0(String sql, String signOutCode, SQLiteConnection connection) {
        SQLiteStatement statement = connection.prepare(sql);
        try {
            statement.bindText(1, signOutCode);
            // The count is read as a long and narrowed to int for the Integer result.
            return statement.step() ? (int) statement.getLong(0) : 0;
        } finally {
            statement.close();
        }
    }

    public static List<RemoteVisit> runSignedIn(SQLiteConnection connection) {
        return signedIn$lambda$0("SELECT * FROM remote_visit WHERE signedOutAt IS NULL ORDER BY signedInAt DESC",
                connection);
    }

    public static Long runObserveFetchedAt(SQLiteConnection connection) {
        // Only the snapshot row with id 1 is read, so a snapshot saved under another id is never
        // observed.
        return observeFetchedAt$lambda$0("SELECT fetchedAt FROM onsite_snapshot WHERE id = 1", connection);
    }

    public static List<RemoteVisit> runAll(SQLiteConnection connection) {
        return all$lambda$0("SELECT * FROM remote_visit", connection);
    }

    public static Unit runClear(SQLiteConnection connection) {
        // Deletes every visit row and leaves onsite_snapshot untouched.
        return clear$lambda$0("DELETE FROM remote_visit", connection);
    }

    /**
     * Returns the first matching row as a RemoteVisit, or null when nothing matches. step() is
     * called once, so any further matches are ignored.
     */
    private static final RemoteVisit get$lambda$0(String sql, String wantedVisitId, SQLiteConnection connection) {
        SQLiteStatement statement = connection.prepare(sql);
        RemoteVisit visit;
        try {
            statement.bindText(1, wantedVisitId);
            int visitIdIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "visitId");
            int clientUuidIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "clientUuid");
            int visitorNameIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "visitorName");
            int visitorCompanyIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "visitorCompany");
            int visitorEmailIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "visitorEmail");
            int visitorPhoneIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "visitorPhone");
            int signOutCodeIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "signOutCode");
            int signedInAtIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "signedInAt");
            int staffNameIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "staffName");
            int signedOutAtIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "signedOutAt");
            // True only when a matching row exists. Otherwise visit stays null and null is
            // returned.
            boolean step = statement.step();
            Long noSignedOutAt = null;
            visit = null;
            if (step) {
                String visitId = statement.getText(visitIdIndex);
                String clientUuid = statement.isNull(clientUuidIndex) ? null : statement.getText(clientUuidIndex);
                String visitorName = statement.getText(visitorNameIndex);
                String visitorCompany = statement.isNull(visitorCompanyIndex) ? null : statement.getText(visitorCompanyIndex);
                String visitorEmail = statement.isNull(visitorEmailIndex) ? null : statement.getText(visitorEmailIndex);
                String visitorPhone = statement.isNull(visitorPhoneIndex) ? null : statement.getText(visitorPhoneIndex);
                String signOutCode = statement.isNull(signOutCodeIndex) ? null : statement.getText(signOutCodeIndex);
                long signedInAt = statement.getLong(signedInAtIndex);
                String staffName = statement.isNull(staffNameIndex) ? null : statement.getText(staffNameIndex);
                Long signedOutAt = !statement.isNull(signedOutAtIndex)
                        ? Long.valueOf(statement.getLong(signedOutAtIndex)) : noSignedOutAt;
                visit = new RemoteVisit(visitId, clientUuid, visitorName, visitorCompany, visitorEmail, visitorPhone,
                        signOutCode, signedInAt, staffName, signedOutAt);
            }
        } finally {
            statement.close();
        }
        return visit;
    }

    /**
     * Uses the same row mapping as the visitId lookup but matches on clientUuid, and likewise
     * returns only the first match, or null.
     */
    private static final RemoteVisit getByClientUuid$lambda$0(String sql, String wantedClientUuid,
            SQLiteConnection connection) {
        SQLiteStatement statement = connection.prepare(sql);
        RemoteVisit visit;
        try {
            statement.bindText(1, wantedClientUuid);
            int visitIdIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "visitId");
            int clientUuidIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "clientUuid");
            int visitorNameIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "visitorName");
            int visitorCompanyIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "visitorCompany");
            int visitorEmailIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "visitorEmail");
            int visitorPhoneIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "visitorPhone");
            int signOutCodeIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "signOutCode");
            int signedInAtIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "signedInAt");
            int staffNameIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "staffName");
            int signedOutAtIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "signedOutAt");
            boolean step = statement.step();
            Long noSignedOutAt = null;
            visit = null;
            if (step) {
                String visitId = statement.getText(visitIdIndex);
                String clientUuid = statement.isNull(clientUuidIndex) ? null : statement.getText(clientUuidIndex);
                String visitorName = statement.getText(visitorNameIndex);
                String visitorCompany = statement.isNull(visitorCompanyIndex) ? null : statement.getText(visitorCompanyIndex);
                String visitorEmail = statement.isNull(visitorEmailIndex) ? null : statement.getText(visitorEmailIndex);
                String visitorPhone = statement.isNull(visitorPhoneIndex) ? null : statement.getText(visitorPhoneIndex);
                String signOutCode = statement.isNull(signOutCodeIndex) ? null : statement.getText(signOutCodeIndex);
                long signedInAt = statement.getLong(signedInAtIndex);
                String staffName = statement.isNull(staffNameIndex) ? null : statement.getText(staffNameIndex);
                Long signedOutAt = !statement.isNull(signedOutAtIndex)
                        ? Long.valueOf(statement.getLong(signedOutAtIndex)) : noSignedOutAt;
                visit = new RemoteVisit(visitId, clientUuid, visitorName, visitorCompany, visitorEmail, visitorPhone,
                        signOutCode, signedInAt, staffName, signedOutAt);
            }
        } finally {
            statement.close();
        }
        return visit;
    }

    public static int runMarkSignedOut(long signedOutAt, String visitId, SQLiteConnection connection) {
        // The signedOutAt IS NULL guard makes sign-out happen once. A second call for the same
        // visit changes nothing, keeps the first timestamp and yields 0.
        return markSignedOut$lambda$0("UPDATE remote_visit SET signedOutAt = ? WHERE visitId = ? AND signedOutAt IS NULL",
                signedOutAt, visitId, connection);
    }

    public static RemoteVisit runGetByClientUuid(String clientUuid, SQLiteConnection connection) {
        return getByClientUuid$lambda$0("SELECT * FROM remote_visit WHERE clientUuid = ?", clientUuid, connection);
    }

    /**
     * Inserts the whole list through the upsert adapter on the caller's connection. Rows that
     * conflict on a key replace the stored ones.
     */
    private static final Unit insertAll$lambda$0(OnSiteDao_Impl impl, List list, SQLiteConnection connection) {
        impl.__insertAdapterOfRemoteVisit.insert(connection, list);
        return Unit.INSTANCE;
    }

    public static Unit runInsertAll(OnSiteDao_Impl impl, List list, SQLiteConnection connection) {
        return insertAll$lambda$0(impl, list, connection);
    }

    public static int runCountSignedInWithCode(String signOutCode, SQLiteConnection connection) {
        // Counts only open visits, so a code held by a visit that has already signed out is not
        // counted.
        return countSignedInWithCode$lambda$0("SELECT COUNT(*) FROM remote_visit WHERE signedOutAt IS NULL AND signOutCode = ?",
                signOutCode, connection);
    }

    /**
     * Binding order follows the SQL placeholders: the timestamp goes to 1 and the visit id to 2.
     */
    private static final int markSignedOut$lambda$0(String sql, long signedOutAt, String visitId,
            SQLiteConnection connection) {
        SQLiteStatement statement = connection.prepare(sql);
        try {
            statement.bindLong(1, signedOutAt);
            statement.bindText(2, visitId);
            statement.step();
            // Returns the changed-row count Room reports for this connection after the update.
            // Because of the guard, an unknown id or an already signed-out visit yields 0.
            return SQLiteConnectionUtil.getTotalChangedRows(connection);
        } finally {
            statement.close();
        }
    }

    /**
     * Returns the stored fetch time, or null when the snapshot row is missing or its fetchedAt is
     * NULL, so observers can tell that nothing has been fetched yet.
     */
    private static final Long observeFetchedAt$lambda$0(String sql, SQLiteConnection connection) {
        try {
            SQLiteStatement statement = connection.prepare(sql);
            try {
                return statement.step() && !statement.isNull(0) ? Long.valueOf(statement.getLong(0)) : null;
            } finally {
                statement.close();
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Same mapping as the full-table reader. The flow calls it again each time remote_visit
     * changes.
     */
    private static final List observeSignedIn$lambda$0(String sql, SQLiteConnection connection) {
        try {
            SQLiteStatement statement = connection.prepare(sql);
            ArrayList list;
            try {
                int visitIdIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "visitId");
                int clientUuidIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "clientUuid");
                int visitorNameIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "visitorName");
                int visitorCompanyIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "visitorCompany");
                int visitorEmailIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "visitorEmail");
                int visitorPhoneIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "visitorPhone");
                int signOutCodeIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "signOutCode");
                int signedInAtIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "signedInAt");
                int staffNameIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "staffName");
                int signedOutAtIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "signedOutAt");
                list = new ArrayList<>();
                while (statement.step()) {
                    String visitId = statement.getText(visitIdIndex);
                    boolean clientUuidNull = statement.isNull(clientUuidIndex);
                    Long signedOutAt = null;
                    String clientUuid = clientUuidNull ? null : statement.getText(clientUuidIndex);
                    String visitorName = statement.getText(visitorNameIndex);
                    String visitorCompany = statement.isNull(visitorCompanyIndex) ? null : statement.getText(visitorCompanyIndex);
                    String visitorEmail = statement.isNull(visitorEmailIndex) ? null : statement.getText(visitorEmailIndex);
                    String visitorPhone = statement.isNull(visitorPhoneIndex) ? null : statement.getText(visitorPhoneIndex);
                    String signOutCode = statement.isNull(signOutCodeIndex) ? null : statement.getText(signOutCodeIndex);
                    long signedInAt = statement.getLong(signedInAtIndex);
                    String staffName = statement.isNull(staffNameIndex) ? null : statement.getText(staffNameIndex);
                    if (!statement.isNull(signedOutAtIndex)) {
                        signedOutAt = statement.getLong(signedOutAtIndex);
                    }
                    list.add(new RemoteVisit(visitId, clientUuid, visitorName, visitorCompany, visitorEmail,
                            visitorPhone, signOutCode, signedInAt, staffName, signedOutAt));
                }
            } finally {
                statement.close();
            }
            return list;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    private static final Unit saveSnapshot$lambda$0(OnSiteDao_Impl impl, OnSiteSnapshot snapshot,
            SQLiteConnection connection) {
        // Upserts the single snapshot, so repeated saves with the same id overwrite the previous
        // fetchedAt.
        impl.__insertAdapterOfOnSiteSnapshot.insert(connection, snapshot);
        return Unit.INSTANCE;
    }

    /**
     * One-shot read of open visits, with the same SQL and mapping as the flow version.
     */
    private static final List signedIn$lambda$0(String sql, SQLiteConnection connection) {
        try {
            SQLiteStatement statement = connection.prepare(sql);
            ArrayList list;
            try {
                int visitIdIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "visitId");
                int clientUuidIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "clientUuid");
                int visitorNameIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "visitorName");
                int visitorCompanyIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "visitorCompany");
                int visitorEmailIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "visitorEmail");
                int visitorPhoneIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "visitorPhone");
                int signOutCodeIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "signOutCode");
                int signedInAtIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "signedInAt");
                int staffNameIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "staffName");
                int signedOutAtIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "signedOutAt");
                list = new ArrayList<>();
                while (statement.step()) {
                    String visitId = statement.getText(visitIdIndex);
                    boolean clientUuidNull = statement.isNull(clientUuidIndex);
                    Long signedOutAt = null;
                    String clientUuid = clientUuidNull ? null : statement.getText(clientUuidIndex);
                    String visitorName = statement.getText(visitorNameIndex);
                    String visitorCompany = statement.isNull(visitorCompanyIndex) ? null : statement.getText(visitorCompanyIndex);
                    String visitorEmail = statement.isNull(visitorEmailIndex) ? null : statement.getText(visitorEmailIndex);
                    String visitorPhone = statement.isNull(visitorPhoneIndex) ? null : statement.getText(visitorPhoneIndex);
                    String signOutCode = statement.isNull(signOutCodeIndex) ? null : statement.getText(signOutCodeIndex);
                    long signedInAt = statement.getLong(signedInAtIndex);
                    String staffName = statement.isNull(staffNameIndex) ? null : statement.getText(staffNameIndex);
                    if (!statement.isNull(signedOutAtIndex)) {
                        signedOutAt = statement.getLong(signedOutAtIndex);
                    }
                    list.add(new RemoteVisit(visitId, clientUuid, visitorName, visitorCompany, visitorEmail,
                            visitorPhone, signOutCode, signedInAt, staffName, signedOutAt));
                }
            } finally {
                statement.close();
            }
            return list;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public Object all(Continuation<? super List<RemoteVisit>> continuation) {
        // The true flag marks the read as read-only and the false flag skips a transaction. The
        // result is either the list or the coroutine suspension marker.
        return DBUtil.performSuspending(__db, true, false, OnSiteDao_Impl::runAll, continuation);
    }

    @Override
    public Object clear(Continuation<? super Unit> continuation) {
        // Writes pass isReadOnly false and inTransaction true, so the statement runs inside a
        // transaction.
        Object result = DBUtil.performSuspending(__db, false, true, OnSiteDao_Impl::runClear, continuation);
        // If the coroutine suspended, the marker must be returned unchanged so the caller resumes
        // later. Otherwise the block has finished and Unit is the result.
        if (result == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return result;
        }
        return Unit.INSTANCE;
    }

    @Override
    public Object countSignedInWithCode(String signOutCode, Continuation<? super Integer> continuation) {
        // The lambda captures the code, and the count comes back boxed as an Integer unless the
        // call suspends.
        return DBUtil.performSuspending(__db, true, false, connection -> runCountSignedInWithCode(signOutCode, connection), continuation);
    }

    @Override
    public Object get(String visitId, Continuation<? super RemoteVisit> continuation) {
        return DBUtil.performSuspending(__db, true, false, connection -> runGet(visitId, connection), continuation);
    }

    @Override
    public Object getByClientUuid(String clientUuid, Continuation<? super RemoteVisit> continuation) {
        return DBUtil.performSuspending(__db, true, false, connection -> runGetByClientUuid(clientUuid, connection), continuation);
    }

    @Override
    public Object insertAll(List<RemoteVisit> list, Continuation<? super Unit> continuation) {
        // All rows are inserted in one transaction, so an exception part way through rolls back
        // the rows already written.
        Object result = DBUtil.performSuspending(__db, false, true, connection -> runInsertAll(this, list, connection), continuation);
        if (result == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return result;
        }
        return Unit.INSTANCE;
    }

    @Override
    public Object markSignedOut(String visitId, long signedOutAt, Continuation<? super Integer> continuation) {
        // Returns the changed-row count directly, instead of mapping the result to Unit as the
        // other writes do.
        return DBUtil.performSuspending(__db, false, true, connection -> runMarkSignedOut(signedOutAt, visitId, connection), continuation);
    }

    @Override
    public Flow observeFetchedAt() {
        // Re-runs the snapshot query whenever onsite_snapshot is written and emits the new
        // fetchedAt or null. The false flag runs each query without a transaction.
        return FlowUtil.createFlow(__db, false, new String[]{"onsite_snapshot"}, OnSiteDao_Impl::runObserveFetchedAt);
    }

    @Override
    public Flow observeSignedIn() {
        // Emits the open-visit list again after any write to remote_visit, including insertAll,
        // clear and markSignedOut.
        return FlowUtil.createFlow(__db, false, new String[]{"remote_visit"}, OnSiteDao_Impl::runObserveSignedIn);
    }

    @Override
    public Object saveSnapshot(OnSiteSnapshot snapshot, Continuation<? super Unit> continuation) {
        Object result = DBUtil.performSuspending(__db, false, true, connection -> runSaveSnapshot(this, snapshot, connection), continuation);
        if (result == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return result;
        }
        return Unit.INSTANCE;
    }

    @Override
    public Object signedIn(Continuation<? super List<RemoteVisit>> continuation) {
        return DBUtil.performSuspending(__db, true, false, OnSiteDao_Impl::runSignedIn, continuation);
    }

    // Rethrows any throwable without declaring it as checked.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic types are erased, so this cast does nothing at run time. The original throwable,
        // checked or not, is thrown unchanged without being wrapped.
        throw (T) thrown;
    }

    public static final class Companion {
        
        /**
         * The private constructor leaves the static Companion field as the only instance.
         */
        private Companion() {
            super();
        }
        
        public final List<KClass<?>> getRequiredConverters() {
            // The list is empty because every column binds directly as text or long, so no type
            // converters are needed.
            return CollectionsKt.emptyList();
        }
    }
}
