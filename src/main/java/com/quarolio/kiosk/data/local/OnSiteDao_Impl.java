package com.quarolio.kiosk.data.local;

import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import unnamed.aa2;
import unnamed.c90;
import unnamed.cs0;
import unnamed.ew2;
import unnamed.fp1;
import unnamed.id0;
import unnamed.mt0;
import unnamed.o72;
import unnamed.sb0;
import unnamed.u;
import unnamed.up3;
import unnamed.ut;
import unnamed.w11;
import unnamed.wz1;
import unnamed.y04;
import unnamed.y6;

/**
 * Reads look up each column index by name before stepping. Reordering table columns needs no
 * change here, but a renamed column must be renamed in every mapper below.
 */
public final class OnSiteDao_Impl implements OnSiteDao {
    public static final OnSiteDao_Impl.Companion Companion = new Companion();
    private final ew2 __db;
    private final mt0 __insertAdapterOfRemoteVisit;
    private final mt0 __insertAdapterOfOnSiteSnapshot;

    public OnSiteDao_Impl(ew2 __db) {
        super();
        this.__db = __db;
        // Both adapters are built once per DAO and reused by every insert call.
        __insertAdapterOfRemoteVisit = new OnSiteDao_Impl$1();
        __insertAdapterOfOnSiteSnapshot = new OnSiteDao_Impl$2();
    }

    // Static entry points invoked by the query lambdas; each binds its SQL text.
    public static up3 runSaveSnapshot(OnSiteDao_Impl impl, OnSiteSnapshot snapshot, SQLiteConnection connection) {
        return saveSnapshot$lambda$0(impl, snapshot, connection);
    }

    /**
     * Returns every visit in whatever order SQLite yields, because the query has no ORDER BY. An
     * empty table gives an empty list, never null.
     */
    private static final List all$lambda$0(String sql, SQLiteConnection connection) {
        try {
            SQLiteStatement statement = connection.prepare(sql);
            ArrayList list;
            try {
                int visitIdIndex = wz1.m(statement, "visitId");
                int clientUuidIndex = wz1.m(statement, "clientUuid");
                int visitorNameIndex = wz1.m(statement, "visitorName");
                int visitorCompanyIndex = wz1.m(statement, "visitorCompany");
                int visitorEmailIndex = wz1.m(statement, "visitorEmail");
                int visitorPhoneIndex = wz1.m(statement, "visitorPhone");
                int signOutCodeIndex = wz1.m(statement, "signOutCode");
                int signedInAtIndex = wz1.m(statement, "signedInAt");
                int staffNameIndex = wz1.m(statement, "staffName");
                int signedOutAtIndex = wz1.m(statement, "signedOutAt");
                list = new ArrayList<>();
                while (statement.step()) {
                    // visitId, visitorName and signedInAt are read without a null check, so they
                    // are treated as required. Every other column maps SQL NULL to Java null.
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
                    // signedOutAt is reset to null for each row and set only when the column holds
                    // a value, so visits still on site map to null.
                    if (!statement.isNull(signedOutAtIndex)) {
                        signedOutAt = statement.getLong(signedOutAtIndex);
                    }
                    list.add(new RemoteVisit(visitId, clientUuid, visitorName, visitorCompany, visitorEmail,
                            visitorPhone, signOutCode, signedInAt, staffName, signedOutAt));
                }
            } finally {
                // Closing in finally releases the statement even when mapping a row throws.
                statement.close();
            }
            return list;
        } catch (Throwable throwable) {
            // Failures from prepare or step are rethrown as they are, without wrapping, although
            // this method declares no checked exceptions.
            throw sneakyThrow(throwable);
        }
    }

    public static RemoteVisit runGet(String visitId, SQLiteConnection connection) throws Exception {
        return get$lambda$0("SELECT * FROM remote_visit WHERE visitId = ?", visitId, connection);
    }

    public static List runObserveSignedIn(SQLiteConnection connection) {
        // Same query as runSignedIn: only visits with no sign-out time, newest sign-in first.
        return observeSignedIn$lambda$0("SELECT * FROM remote_visit WHERE signedOutAt IS NULL ORDER BY signedInAt DESC",
                connection);
    }

    /**
     * Deletes every visit row but leaves the onsite_snapshot row alone, so fetchedAt survives a
     * clear.
     */
    private static final up3 clear$lambda$0(String sql, SQLiteConnection connection) {
        try {
            SQLiteStatement statement = connection.prepare(sql);
            try {
                // One step runs the DELETE; there are no rows to read.
                statement.step();
            } finally {
                statement.close();
            }
            return up3.a;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    private static final int countSignedInWithCode$lambda$0(String sql, String signOutCode, SQLiteConnection connection)
            throws Exception {
        SQLiteStatement statement = connection.prepare(sql);
        try {
            statement.bindText(1, signOutCode);
            // COUNT(*) always yields exactly one row. The 0 fallback covers only a step that
            // returns false.
            return statement.step() ? (int) statement.getLong(0) : 0;
        } finally {
            statement.close();
        }
    }

    public static List runSignedIn(SQLiteConnection connection) {
        return signedIn$lambda$0("SELECT * FROM remote_visit WHERE signedOutAt IS NULL ORDER BY signedInAt DESC",
                connection);
    }

    public static Long runObserveFetchedAt(SQLiteConnection connection) {
        // The snapshot lives in a single row with id 1. The result is null when that row is
        // missing or its fetchedAt is NULL.
        return observeFetchedAt$lambda$0("SELECT fetchedAt FROM onsite_snapshot WHERE id = 1", connection);
    }

    public static List runAll(SQLiteConnection connection) {
        return all$lambda$0("SELECT * FROM remote_visit", connection);
    }

    public static up3 runClear(SQLiteConnection connection) {
        return clear$lambda$0("DELETE FROM remote_visit", connection);
    }

    /**
     * Returns null when no row matches. If several rows matched, only the first one stepped would
     * be mapped.
     */
    private static final RemoteVisit get$lambda$0(String sql, String wantedVisitId, SQLiteConnection connection)
            throws Exception {
        SQLiteStatement statement = connection.prepare(sql);
        RemoteVisit visit;
        try {
            statement.bindText(1, wantedVisitId);
            int visitIdIndex = wz1.m(statement, "visitId");
            int clientUuidIndex = wz1.m(statement, "clientUuid");
            int visitorNameIndex = wz1.m(statement, "visitorName");
            int visitorCompanyIndex = wz1.m(statement, "visitorCompany");
            int visitorEmailIndex = wz1.m(statement, "visitorEmail");
            int visitorPhoneIndex = wz1.m(statement, "visitorPhone");
            int signOutCodeIndex = wz1.m(statement, "signOutCode");
            int signedInAtIndex = wz1.m(statement, "signedInAt");
            int staffNameIndex = wz1.m(statement, "staffName");
            int signedOutAtIndex = wz1.m(statement, "signedOutAt");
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
     * Rows whose clientUuid is NULL never match "= ?". Null is returned when nothing matches, and
     * only the first match is mapped.
     */
    private static final RemoteVisit getByClientUuid$lambda$0(String sql, String wantedClientUuid,
            SQLiteConnection connection) throws Exception {
        SQLiteStatement statement = connection.prepare(sql);
        RemoteVisit visit;
        try {
            statement.bindText(1, wantedClientUuid);
            int visitIdIndex = wz1.m(statement, "visitId");
            int clientUuidIndex = wz1.m(statement, "clientUuid");
            int visitorNameIndex = wz1.m(statement, "visitorName");
            int visitorCompanyIndex = wz1.m(statement, "visitorCompany");
            int visitorEmailIndex = wz1.m(statement, "visitorEmail");
            int visitorPhoneIndex = wz1.m(statement, "visitorPhone");
            int signOutCodeIndex = wz1.m(statement, "signOutCode");
            int signedInAtIndex = wz1.m(statement, "signedInAt");
            int staffNameIndex = wz1.m(statement, "staffName");
            int signedOutAtIndex = wz1.m(statement, "signedOutAt");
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

    public static int runMarkSignedOut(long signedOutAt, String visitId, SQLiteConnection connection) throws Exception {
        // The IS NULL guard makes sign-out one-shot. A second call for the same visit changes no
        // row and keeps the first timestamp.
        return markSignedOut$lambda$0("UPDATE remote_visit SET signedOutAt = ? WHERE visitId = ? AND signedOutAt IS NULL",
                signedOutAt, visitId, connection);
    }

    public static RemoteVisit runGetByClientUuid(String clientUuid, SQLiteConnection connection) throws Exception {
        return getByClientUuid$lambda$0("SELECT * FROM remote_visit WHERE clientUuid = ?", clientUuid, connection);
    }

    private static final up3 insertAll$lambda$0(OnSiteDao_Impl impl, List list, SQLiteConnection connection) {
        // The adapter's INSERT OR REPLACE overwrites any stored row it conflicts with, column by
        // column. That includes signedOutAt, which becomes NULL if the incoming visit has none.
        impl.__insertAdapterOfRemoteVisit.insert(connection, list);
        return up3.a;
    }

    public static up3 runInsertAll(OnSiteDao_Impl impl, List list, SQLiteConnection connection) {
        return insertAll$lambda$0(impl, list, connection);
    }

    public static int runCountSignedInWithCode(String signOutCode, SQLiteConnection connection) throws Exception {
        return countSignedInWithCode$lambda$0("SELECT COUNT(*) FROM remote_visit WHERE signedOutAt IS NULL AND signOutCode = ?",
                signOutCode, connection);
    }

    /**
     * Parameters are bound in SQL order, timestamp first and visitId second, which is the reverse
     * of the interface method.
     */
    private static final int markSignedOut$lambda$0(String sql, long signedOutAt, String visitId,
            SQLiteConnection connection) throws Exception {
        SQLiteStatement statement = connection.prepare(sql);
        try {
            statement.bindLong(1, signedOutAt);
            statement.bindText(2, visitId);
            statement.step();
            return y6.E(connection);
        } finally {
            statement.close();
        }
    }

    private static final Long observeFetchedAt$lambda$0(String sql, SQLiteConnection connection) {
        try {
            SQLiteStatement statement = connection.prepare(sql);
            try {
                // A missing row and a NULL fetchedAt both read as null.
                return statement.step() && !statement.isNull(0) ? Long.valueOf(statement.getLong(0)) : null;
            } finally {
                statement.close();
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    private static final List observeSignedIn$lambda$0(String sql, SQLiteConnection connection) {
        try {
            SQLiteStatement statement = connection.prepare(sql);
            ArrayList list;
            try {
                int visitIdIndex = wz1.m(statement, "visitId");
                int clientUuidIndex = wz1.m(statement, "clientUuid");
                int visitorNameIndex = wz1.m(statement, "visitorName");
                int visitorCompanyIndex = wz1.m(statement, "visitorCompany");
                int visitorEmailIndex = wz1.m(statement, "visitorEmail");
                int visitorPhoneIndex = wz1.m(statement, "visitorPhone");
                int signOutCodeIndex = wz1.m(statement, "signOutCode");
                int signedInAtIndex = wz1.m(statement, "signedInAt");
                int staffNameIndex = wz1.m(statement, "staffName");
                int signedOutAtIndex = wz1.m(statement, "signedOutAt");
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

    private static final up3 saveSnapshot$lambda$0(OnSiteDao_Impl impl, OnSiteSnapshot snapshot,
            SQLiteConnection connection) {
        // INSERT OR REPLACE keeps one row per snapshot id, so saving again overwrites the earlier
        // fetchedAt.
        impl.__insertAdapterOfOnSiteSnapshot.insert(connection, snapshot);
        return up3.a;
    }

    private static final List signedIn$lambda$0(String sql, SQLiteConnection connection) {
        try {
            SQLiteStatement statement = connection.prepare(sql);
            ArrayList list;
            try {
                int visitIdIndex = wz1.m(statement, "visitId");
                int clientUuidIndex = wz1.m(statement, "clientUuid");
                int visitorNameIndex = wz1.m(statement, "visitorName");
                int visitorCompanyIndex = wz1.m(statement, "visitorCompany");
                int visitorEmailIndex = wz1.m(statement, "visitorEmail");
                int visitorPhoneIndex = wz1.m(statement, "visitorPhone");
                int signOutCodeIndex = wz1.m(statement, "signOutCode");
                int signedInAtIndex = wz1.m(statement, "signedInAt");
                int staffNameIndex = wz1.m(statement, "staffName");
                int signedOutAtIndex = wz1.m(statement, "signedOutAt");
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
    public Object all(sb0<? super List<RemoteVisit>> continuation) {
        // The two flags are true, false for every read and false, true for every write in this
        // class. Keep that pairing when adding a method.
        return y04.N(continuation, __db, true, false, new o72((byte) 5));
    }

    @Override
    public Object clear(sb0<? super up3> continuation) {
        Object result = y04.N(continuation, __db, false, true, new o72((byte) 6));
        // COROUTINE_SUSPENDED must be passed back unchanged so the caller can be resumed later.
        // Any other result means the write has finished, and Unit is returned in its place.
        if (result == id0.COROUTINE_SUSPENDED) {
            return result;
        }
        return up3.a;
    }

    @Override
    public Object countSignedInWithCode(String signOutCode, sb0<? super Integer> continuation) {
        return y04.N(continuation, __db, true, false, new c90(signOutCode, (byte) 6));
    }

    @Override
    public Object get(String visitId, sb0<? super RemoteVisit> continuation) {
        return y04.N(continuation, __db, true, false, new c90(visitId, (byte) 5));
    }

    @Override
    public Object getByClientUuid(String clientUuid, sb0<? super RemoteVisit> continuation) {
        return y04.N(continuation, __db, true, false, new c90(clientUuid, (byte) 7));
    }

    @Override
    public Object insertAll(List<RemoteVisit> list, sb0<? super up3> continuation) {
        Object result = y04.N(continuation, __db, false, true, new u(this, list, (byte) 25));
        if (result == id0.COROUTINE_SUSPENDED) {
            return result;
        }
        return up3.a;
    }

    @Override
    public Object markSignedOut(String visitId, long signedOutAt, sb0<? super Integer> continuation) {
        // Arguments are passed timestamp first to match runMarkSignedOut, not the order of this
        // method's own parameters.
        return y04.N(continuation, __db, false, true, new aa2(signedOutAt, visitId, (byte) 0));
    }

    @Override
    public w11 observeFetchedAt() {
        // The table list names only onsite_snapshot, the one table the query reads. Keep the list
        // in line with the query.
        return ut.k(__db, new String[]{"onsite_snapshot"}, new o72((byte) 8));
    }

    @Override
    public w11 observeSignedIn() {
        // remote_visit is the only table named here, matching the query. A query that read another
        // table would need that table added to the list.
        return ut.k(__db, new String[]{"remote_visit"}, new o72((byte) 7));
    }

    @Override
    public Object saveSnapshot(OnSiteSnapshot snapshot, sb0<? super up3> continuation) {
        Object result = y04.N(continuation, __db, false, true, new u(this, snapshot, (byte) 24));
        if (result == id0.COROUTINE_SUSPENDED) {
            return result;
        }
        return up3.a;
    }

    @Override
    public Object signedIn(sb0<? super List<RemoteVisit>> continuation) {
        return y04.N(continuation, __db, true, false, new o72((byte) 9));
    }

    // Rethrows any throwable without declaring it as checked.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so nothing is checked or wrapped at runtime. The
        // RuntimeException return type exists only so callers can write "throw sneakyThrow(...)".
        throw (T) thrown;
    }

    public static final class Companion {
        
        private Companion() {
            super();
        }
        
        public final List<fp1> getRequiredConverters() {
            return cs0.g;
        }
    }
}
