/*
 * Stores and reads visit records in the visit_local table through Room's SQLite connection API,
 * using suspend-style methods that take a Continuation and return either a result or the coroutine
 * suspension marker. Each method builds its SQL, then hands a lambda to DBUtil.performSuspending,
 * where a statement is prepared on the given connection, bound, stepped and closed. Rows become
 * VisitLocal objects by looking up each column by name and reading nullable columns behind isNull
 * checks. The sync state travels as text through the two private enum mapping methods. One query
 * is also exposed as a Flow that re-runs when visit_local changes.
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
 * Implements VisitDao over a single RoomDatabase and keeps no mutable state. Each method opens its
 * own statement inside the connection lambda and closes it before returning, so calls do not share
 * statements.
 */
public final class VisitDao_Impl implements VisitDao {
   /**
    * Shared Companion instance. The null marker argument only selects the public constructor,
    * which ignores it and delegates to the private one.
    */
   public static final Companion Companion = new Companion((DefaultConstructorMarker)null);
   public static final int $stable = 8;
   /**
    * Database that every method passes to DBUtil.performSuspending or FlowUtil.createFlow. It
    * supplies the connection each lambda receives.
    */
   private final RoomDatabase db;
   /**
    * Insert helper built once in the constructor and reused by insert. It pairs the SQL from
    * createQuery with the bind method below, so the column list and the bind indexes must stay in
    * step.
    */
   private final EntityInsertAdapter<VisitLocal> insertAdapterOfVisitLocal;

   /**
    * Only stores the database and builds the adapter. No query runs here.
    */
   public VisitDao_Impl(RoomDatabase __db) {
      this.db = __db;
      this.insertAdapterOfVisitLocal = new EntityInsertAdapter<VisitLocal>() {
         @Override
         public String createQuery() {
            // Sixteen columns and sixteen placeholders, in the order bind fills them: position 1
            // is clientUuid and position 16 is syncState. Under INSERT OR ABORT, a row that breaks
            // a table constraint makes the statement fail with an exception instead of replacing
            // or skipping the existing row.
            return "INSERT OR ABORT INTO `visit_local` (`clientUuid`,`serverVisitId`,`visitorName`,`visitorCompany`,`visitorEmail`,`visitorPhone`,`visitorVehicle`,`reason`,`staffId`,`departmentId`,`answersJson`,`photoPath`,`signOutCode`,`signedInAt`,`signedOutAt`,`syncState`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
         }

         @Override
         public void bind(SQLiteStatement statement, VisitLocal entity) {
            // Indexes are 1-based and follow the createQuery column order. clientUuid,
            // visitorName, answersJson and signOutCode are bound with bindText without a null
            // check, so the code relies on these getters returning text.
            statement.bindText(1, entity.getClientUuid());
            // One local is reused for each nullable text field. A null value is bound as SQL NULL
            // rather than as text, so the column stays NULL and the read methods map it back to
            // null through their isNull checks.
            String nullableText = entity.getServerVisitId();
            if (nullableText == null) {
               statement.bindNull(2);
            } else {
               statement.bindText(2, nullableText);
            }

            statement.bindText(3, entity.getVisitorName());
            nullableText = entity.getVisitorCompany();
            if (nullableText == null) {
               statement.bindNull(4);
            } else {
               statement.bindText(4, nullableText);
            }

            nullableText = entity.getVisitorEmail();
            if (nullableText == null) {
               statement.bindNull(5);
            } else {
               statement.bindText(5, nullableText);
            }

            nullableText = entity.getVisitorPhone();
            if (nullableText == null) {
               statement.bindNull(6);
            } else {
               statement.bindText(6, nullableText);
            }

            nullableText = entity.getVisitorVehicle();
            if (nullableText == null) {
               statement.bindNull(7);
            } else {
               statement.bindText(7, nullableText);
            }

            nullableText = entity.getReason();
            if (nullableText == null) {
               statement.bindNull(8);
            } else {
               statement.bindText(8, nullableText);
            }

            nullableText = entity.getStaffId();
            if (nullableText == null) {
               statement.bindNull(9);
            } else {
               statement.bindText(9, nullableText);
            }

            nullableText = entity.getDepartmentId();
            if (nullableText == null) {
               statement.bindNull(10);
            } else {
               statement.bindText(10, nullableText);
            }

            statement.bindText(11, entity.getAnswersJson());
            nullableText = entity.getPhotoPath();
            if (nullableText == null) {
               statement.bindNull(12);
            } else {
               statement.bindText(12, nullableText);
            }

            statement.bindText(13, entity.getSignOutCode());
            // signedInAt is a primitive long, so it always has a value. signedOutAt below is a
            // boxed Long, and NULL in that column is exactly what the signed-in queries filter on
            // with signedOutAt IS NULL.
            statement.bindLong(14, entity.getSignedInAt());
            Long signedOutAt = entity.getSignedOutAt();
            if (signedOutAt == null) {
               statement.bindNull(15);
            } else {
               // Unboxes the non-null Long for bindLong.
               statement.bindLong(15, signedOutAt);
            }

            // The sync state is stored as its name text, for example SYNCED becomes "SYNCED".
            // setSyncState and markSynced use the same mapping, so reads can decode every stored
            // value with __VisitSyncState_stringToEnum.
            statement.bindText(16, VisitDao_Impl.this.__VisitSyncState_enumToString(entity.getSyncState()));
         }
      };
   }

   /**
    * Maps each VisitSyncState constant to the text stored in the syncState column. These strings
    * must match the ones in __VisitSyncState_stringToEnum exactly, or rows written here would fail
    * to read back.
    */
   private String __VisitSyncState_enumToString(VisitSyncState _value) {
      // A null state makes the enum switch throw NullPointerException before any branch runs.
      // Because of this, insert, setSyncState and markSynced cannot store a NULL sync state
      // through this method.
      switch (_value) {
         case PENDING:
            return "PENDING";
         case SYNCED:
            return "SYNCED";
         case REJECTED:
            return "REJECTED";
         default:
            // Reached only by a constant other than the three listed. Adding a state to
            // VisitSyncState without a case here makes every write of that state throw.
            throw new NoWhenBranchMatchedException();
      }
   }

   /**
    * Inverse of __VisitSyncState_enumToString, used by every method that builds VisitLocal
    * objects. The match is case sensitive, so "synced" does not match "SYNCED".
    */
   private VisitSyncState __VisitSyncState_stringToEnum(String _value) {
      switch (_value) {
         case "PENDING":
            return VisitSyncState.PENDING;
         case "SYNCED":
            return VisitSyncState.SYNCED;
         case "REJECTED":
            return VisitSyncState.REJECTED;
         default:
            // Stored value matches no known sync state
            throw new IllegalArgumentException("Can't convert value to enum, unknown value: ".concat(_value));
      }
   }

   /**
    * Counts rows whose clientUuid equals uuid and returns the count as an Integer rather than a
    * boolean. A result above zero means the visit is stored locally.
    */
   @Override
   public Object exists(final String uuid, Continuation<? super Integer> $completion) {
      final String sql = "SELECT COUNT(*) FROM visit_local WHERE clientUuid = ?";
      // Every read in this class passes true, false to performSuspending, and every write passes false,
      // true. Keep that pairing when adding a method.
      return DBUtil.performSuspending(
         this.db,
         true,
         false,
         _connection -> {
            // The statement is prepared on the connection passed into the lambda, so it lives only
            // for this call and only on that connection.
            SQLiteStatement _stmt = _connection.prepare(sql);

            int _result;
            try {
               _stmt.bindText(1, uuid);
               // COUNT(*) yields exactly one row even when nothing matches, so step() returns true
               // and the count is 0 in that case. The ": 0" branch only covers a step that
               // produces no row. The long count is narrowed to int.
               _result = _stmt.step() ? (int)_stmt.getLong(0) : 0;
            } finally {
               // Closing in finally releases the prepared statement even when binding or reading
               // throws, before the exception leaves the lambda.
               _stmt.close();
            }

            return _result;
         },
         $completion
      );
   }

   /**
    * Looks up a visit by the id the server assigned. If no row matches, the result is null. If
    * several rows share the id, the first row SQLite returns is mapped and the rest are ignored,
    * since the query has no ORDER BY. A row whose serverVisitId is still NULL can never match,
    * because = with NULL is not true in SQL.
    */
   @Override
   public Object getByServerId(final String serverId, Continuation<? super VisitLocal> $completion) {
      final String sql = "SELECT * FROM visit_local WHERE serverVisitId = ?";
      return DBUtil.performSuspending(
         this.db,
         true,
         false,
         _connection -> {
            SQLiteStatement _stmt = _connection.prepare(sql);

            VisitLocal _result;
            try {
               _stmt.bindText(1, serverId);
               // Columns are located by name in the SELECT * result, so their physical order in
               // the table does not matter. A missing column makes getColumnIndexOrThrow throw
               // before any row is read. The indexes are computed once, before stepping.
               int _columnIndexOfClientUuid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "clientUuid");
               int _columnIndexOfServerVisitId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serverVisitId");
               int _columnIndexOfVisitorName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "visitorName");
               int _columnIndexOfVisitorCompany = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "visitorCompany");
               int _columnIndexOfVisitorEmail = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "visitorEmail");
               int _columnIndexOfVisitorPhone = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "visitorPhone");
               int _columnIndexOfVisitorVehicle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "visitorVehicle");
               int _columnIndexOfReason = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reason");
               int _columnIndexOfStaffId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "staffId");
               int _columnIndexOfDepartmentId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "departmentId");
               int _columnIndexOfAnswersJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "answersJson");
               int _columnIndexOfPhotoPath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "photoPath");
               int _columnIndexOfSignOutCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "signOutCode");
               int _columnIndexOfSignedInAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "signedInAt");
               int _columnIndexOfSignedOutAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "signedOutAt");
               int _columnIndexOfSyncState = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "syncState");
               // A single step reads at most one row. The same field-by-field mapping is repeated
               // in get, signedIn, observeSignedIn and findSignedInByCode, so a change to
               // VisitLocal's fields or constructor has to be made in all five places.
               if (_stmt.step()) {
                  String _tmpClientUuid = _stmt.getText(_columnIndexOfClientUuid);
                  String _tmpServerVisitId;
                  // Nullable columns are tested with isNull before reading, so a SQL NULL becomes
                  // a Java null instead of a default text or number. Columns without this test
                  // (clientUuid, visitorName, answersJson, signOutCode, signedInAt) are read
                  // directly.
                  if (_stmt.isNull(_columnIndexOfServerVisitId)) {
                     _tmpServerVisitId = null;
                  } else {
                     _tmpServerVisitId = _stmt.getText(_columnIndexOfServerVisitId);
                  }

                  String _tmpVisitorName = _stmt.getText(_columnIndexOfVisitorName);
                  String _tmpVisitorCompany;
                  if (_stmt.isNull(_columnIndexOfVisitorCompany)) {
                     _tmpVisitorCompany = null;
                  } else {
                     _tmpVisitorCompany = _stmt.getText(_columnIndexOfVisitorCompany);
                  }

                  String _tmpVisitorEmail;
                  if (_stmt.isNull(_columnIndexOfVisitorEmail)) {
                     _tmpVisitorEmail = null;
                  } else {
                     _tmpVisitorEmail = _stmt.getText(_columnIndexOfVisitorEmail);
                  }

                  String _tmpVisitorPhone;
                  if (_stmt.isNull(_columnIndexOfVisitorPhone)) {
                     _tmpVisitorPhone = null;
                  } else {
                     _tmpVisitorPhone = _stmt.getText(_columnIndexOfVisitorPhone);
                  }

                  String _tmpVisitorVehicle;
                  if (_stmt.isNull(_columnIndexOfVisitorVehicle)) {
                     _tmpVisitorVehicle = null;
                  } else {
                     _tmpVisitorVehicle = _stmt.getText(_columnIndexOfVisitorVehicle);
                  }

                  String _tmpReason;
                  if (_stmt.isNull(_columnIndexOfReason)) {
                     _tmpReason = null;
                  } else {
                     _tmpReason = _stmt.getText(_columnIndexOfReason);
                  }

                  String _tmpStaffId;
                  if (_stmt.isNull(_columnIndexOfStaffId)) {
                     _tmpStaffId = null;
                  } else {
                     _tmpStaffId = _stmt.getText(_columnIndexOfStaffId);
                  }

                  String _tmpDepartmentId;
                  if (_stmt.isNull(_columnIndexOfDepartmentId)) {
                     _tmpDepartmentId = null;
                  } else {
                     _tmpDepartmentId = _stmt.getText(_columnIndexOfDepartmentId);
                  }

                  String _tmpAnswersJson = _stmt.getText(_columnIndexOfAnswersJson);
                  String _tmpPhotoPath;
                  if (_stmt.isNull(_columnIndexOfPhotoPath)) {
                     _tmpPhotoPath = null;
                  } else {
                     _tmpPhotoPath = _stmt.getText(_columnIndexOfPhotoPath);
                  }

                  String _tmpSignOutCode = _stmt.getText(_columnIndexOfSignOutCode);
                  long _tmpSignedInAt = _stmt.getLong(_columnIndexOfSignedInAt);
                  Long _tmpSignedOutAt;
                  if (_stmt.isNull(_columnIndexOfSignedOutAt)) {
                     _tmpSignedOutAt = null;
                  } else {
                     _tmpSignedOutAt = _stmt.getLong(_columnIndexOfSignedOutAt);
                  }

                  // An unrecognised syncState text throws IllegalArgumentException here, inside
                  // the try. The statement is still closed, and the whole call fails instead of
                  // returning a partial VisitLocal.
                  VisitSyncState _tmpSyncState = VisitDao_Impl.this.__VisitSyncState_stringToEnum(_stmt.getText(_columnIndexOfSyncState));
                  _result = new VisitLocal(
                     _tmpClientUuid,
                     _tmpServerVisitId,
                     _tmpVisitorName,
                     _tmpVisitorCompany,
                     _tmpVisitorEmail,
                     _tmpVisitorPhone,
                     _tmpVisitorVehicle,
                     _tmpReason,
                     _tmpStaffId,
                     _tmpDepartmentId,
                     _tmpAnswersJson,
                     _tmpPhotoPath,
                     _tmpSignOutCode,
                     _tmpSignedInAt,
                     _tmpSignedOutAt,
                     _tmpSyncState
                  );
               } else {
                  // No matching row, so the method resolves to null rather than throwing.
                  _result = null;
               }
            } finally {
               _stmt.close();
            }

            return _result;
         },
         $completion
      );
   }

   /**
    * Loads one visit by its clientUuid, or null when none is stored. The row mapping is the same
    * as in getByServerId; only the WHERE column differs.
    */
   @Override
   public Object get(final String clientUuid_, Continuation<? super VisitLocal> $completion) {
      final String sql = "SELECT * FROM visit_local WHERE clientUuid = ?";
      return DBUtil.performSuspending(
         this.db,
         true,
         false,
         _connection -> {
            SQLiteStatement _stmt = _connection.prepare(sql);

            VisitLocal _result;
            try {
               // The id is bound as a parameter, not spliced into the SQL string, so quotes inside
               // the id need no escaping.
               _stmt.bindText(1, clientUuid_);
               int _columnIndexOfClientUuid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "clientUuid");
               int _columnIndexOfServerVisitId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serverVisitId");
               int _columnIndexOfVisitorName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "visitorName");
               int _columnIndexOfVisitorCompany = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "visitorCompany");
               int _columnIndexOfVisitorEmail = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "visitorEmail");
               int _columnIndexOfVisitorPhone = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "visitorPhone");
               int _columnIndexOfVisitorVehicle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "visitorVehicle");
               int _columnIndexOfReason = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reason");
               int _columnIndexOfStaffId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "staffId");
               int _columnIndexOfDepartmentId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "departmentId");
               int _columnIndexOfAnswersJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "answersJson");
               int _columnIndexOfPhotoPath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "photoPath");
               int _columnIndexOfSignOutCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "signOutCode");
               int _columnIndexOfSignedInAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "signedInAt");
               int _columnIndexOfSignedOutAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "signedOutAt");
               int _columnIndexOfSyncState = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "syncState");
               if (_stmt.step()) {
                  String _tmpClientUuid = _stmt.getText(_columnIndexOfClientUuid);
                  String _tmpServerVisitId;
                  if (_stmt.isNull(_columnIndexOfServerVisitId)) {
                     _tmpServerVisitId = null;
                  } else {
                     _tmpServerVisitId = _stmt.getText(_columnIndexOfServerVisitId);
                  }

                  String _tmpVisitorName = _stmt.getText(_columnIndexOfVisitorName);
                  String _tmpVisitorCompany;
                  if (_stmt.isNull(_columnIndexOfVisitorCompany)) {
                     _tmpVisitorCompany = null;
                  } else {
                     _tmpVisitorCompany = _stmt.getText(_columnIndexOfVisitorCompany);
                  }

                  String _tmpVisitorEmail;
                  if (_stmt.isNull(_columnIndexOfVisitorEmail)) {
                     _tmpVisitorEmail = null;
                  } else {
                     _tmpVisitorEmail = _stmt.getText(_columnIndexOfVisitorEmail);
                  }

                  String _tmpVisitorPhone;
                  if (_stmt.isNull(_columnIndexOfVisitorPhone)) {
                     _tmpVisitorPhone = null;
                  } else {
                     _tmpVisitorPhone = _stmt.getText(_columnIndexOfVisitorPhone);
                  }

                  String _tmpVisitorVehicle;
                  if (_stmt.isNull(_columnIndexOfVisitorVehicle)) {
                     _tmpVisitorVehicle = null;
                  } else {
                     _tmpVisitorVehicle = _stmt.getText(_columnIndexOfVisitorVehicle);
                  }

                  String _tmpReason;
                  if (_stmt.isNull(_columnIndexOfReason)) {
                     _tmpReason = null;
                  } else {
                     _tmpReason = _stmt.getText(_columnIndexOfReason);
                  }

                  String _tmpStaffId;
                  if (_stmt.isNull(_columnIndexOfStaffId)) {
                     _tmpStaffId = null;
                  } else {
                     _tmpStaffId = _stmt.getText(_columnIndexOfStaffId);
                  }

                  String _tmpDepartmentId;
                  if (_stmt.isNull(_columnIndexOfDepartmentId)) {
                     _tmpDepartmentId = null;
                  } else {
                     _tmpDepartmentId = _stmt.getText(_columnIndexOfDepartmentId);
                  }

                  String _tmpAnswersJson = _stmt.getText(_columnIndexOfAnswersJson);
                  String _tmpPhotoPath;
                  if (_stmt.isNull(_columnIndexOfPhotoPath)) {
                     _tmpPhotoPath = null;
                  } else {
                     _tmpPhotoPath = _stmt.getText(_columnIndexOfPhotoPath);
                  }

                  String _tmpSignOutCode = _stmt.getText(_columnIndexOfSignOutCode);
                  long _tmpSignedInAt = _stmt.getLong(_columnIndexOfSignedInAt);
                  Long _tmpSignedOutAt;
                  if (_stmt.isNull(_columnIndexOfSignedOutAt)) {
                     _tmpSignedOutAt = null;
                  } else {
                     _tmpSignedOutAt = _stmt.getLong(_columnIndexOfSignedOutAt);
                  }

                  VisitSyncState _tmpSyncState = VisitDao_Impl.this.__VisitSyncState_stringToEnum(_stmt.getText(_columnIndexOfSyncState));
                  _result = new VisitLocal(
                     _tmpClientUuid,
                     _tmpServerVisitId,
                     _tmpVisitorName,
                     _tmpVisitorCompany,
                     _tmpVisitorEmail,
                     _tmpVisitorPhone,
                     _tmpVisitorVehicle,
                     _tmpReason,
                     _tmpStaffId,
                     _tmpDepartmentId,
                     _tmpAnswersJson,
                     _tmpPhotoPath,
                     _tmpSignOutCode,
                     _tmpSignedInAt,
                     _tmpSignedOutAt,
                     _tmpSyncState
                  );
               } else {
                  _result = null;
               }
            } finally {
               _stmt.close();
            }

            return _result;
         },
         $completion
      );
   }

   /**
    * Overwrites only the syncState of the visit with this clientUuid. Nothing reports how many
    * rows changed, so an unknown clientUuid updates nothing and still completes normally.
    */
   @Override
   public Object setSyncState(final String clientUuid, final VisitSyncState state, Continuation<? super Unit> $completion) {
      final String sql = "UPDATE visit_local SET syncState = ? WHERE clientUuid = ?";
      Object result = DBUtil.performSuspending(
         this.db,
         false,
         true,
         _connection -> {
            SQLiteStatement _stmt = _connection.prepare(sql);

            try {
               // Bind order follows the SQL: the state text goes to position 1 for SET, and the
               // clientUuid to position 2 for WHERE.
               _stmt.bindText(1, VisitDao_Impl.this.__VisitSyncState_enumToString(state));
               _stmt.bindText(2, clientUuid);
               // One step runs the UPDATE to completion. An UPDATE produces no result rows, so the
               // boolean from step is not used.
               _stmt.step();
            } finally {
               _stmt.close();
            }

            return Unit.INSTANCE;
         },
         $completion
      );
      // When performSuspending suspends, its marker is passed back so the coroutine resumes later. Otherwise
      // the body has already finished, and Unit is returned whatever the lambda produced.
      return result == CoroutineSingletons.COROUTINE_SUSPENDED ? result : Unit.INSTANCE;
   }

   /**
    * Records the server's id together with a new sync state in one UPDATE, so both columns change
    * together inside the write transaction. Passing a null serverVisitId stores NULL, which clears
    * any earlier id and leaves the visit unmatchable by getByServerId.
    */
   @Override
   public Object markSynced(final String clientUuid, final String serverVisitId, final VisitSyncState status, Continuation<? super Unit> $completion) {
      final String sql = "UPDATE visit_local SET serverVisitId = ?, syncState = ? WHERE clientUuid = ?";
      Object result = DBUtil.performSuspending(
         this.db,
         false,
         true,
         _connection -> {
            SQLiteStatement _stmt = _connection.prepare(sql);

            try {
               // bindText takes text, so null needs its own branch here. The two other values are
               // bound without a check.
               if (serverVisitId == null) {
                  _stmt.bindNull(1);
               } else {
                  _stmt.bindText(1, serverVisitId);
               }
               _stmt.bindText(2, VisitDao_Impl.this.__VisitSyncState_enumToString(status));
               _stmt.bindText(3, clientUuid);
               _stmt.step();
            } finally {
               _stmt.close();
            }

            return Unit.INSTANCE;
         },
         $completion
      );
      // Same suspension handling as setSyncState: the caller gets either the suspension marker or
      // Unit.
      return result == CoroutineSingletons.COROUTINE_SUSPENDED ? result : Unit.INSTANCE;
   }

   /**
    * Adds one new visit row through the prepared adapter, inside a write transaction. A constraint
    * violation under INSERT OR ABORT surfaces as an exception that propagates out of
    * performSuspending to the caller.
    */
   @Override
   public Object insert(final VisitLocal visitLocal, Continuation<? super Unit> $completion) {
      Object result = DBUtil.performSuspending(
         this.db,
         false,
         true,
         _connection -> {
            // The adapter prepares createQuery's SQL on this connection, calls bind with
            // visitLocal, and steps the statement.
            VisitDao_Impl.this.insertAdapterOfVisitLocal.insert(_connection, visitLocal);
            return Unit.INSTANCE;
         },
         $completion
      );
      // Returns Unit or the suspension marker, as the other write methods do.
      return result == CoroutineSingletons.COROUTINE_SUSPENDED ? result : Unit.INSTANCE;
   }

   /**
    * Returns every visit whose signedOutAt is NULL, newest sign-in first, as a one-time snapshot.
    * For signedInAt values 300, 100 and 200, the list comes back in the order 300, 200, 100. When
    * nobody is signed in, the list is empty, not null.
    */
   @Override
   public Object signedIn(Continuation<? super List<VisitLocal>> $completion) {
      final String sql = "SELECT * FROM visit_local WHERE signedOutAt IS NULL ORDER BY signedInAt DESC";
      return DBUtil.performSuspending(
         this.db,
         true,
         false,
         _connection -> {
            SQLiteStatement _stmt = _connection.prepare(sql);

            List<VisitLocal> _result;
            try {
               int _columnIndexOfClientUuid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "clientUuid");
               int _columnIndexOfServerVisitId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serverVisitId");
               int _columnIndexOfVisitorName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "visitorName");
               int _columnIndexOfVisitorCompany = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "visitorCompany");
               int _columnIndexOfVisitorEmail = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "visitorEmail");
               int _columnIndexOfVisitorPhone = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "visitorPhone");
               int _columnIndexOfVisitorVehicle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "visitorVehicle");
               int _columnIndexOfReason = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reason");
               int _columnIndexOfStaffId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "staffId");
               int _columnIndexOfDepartmentId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "departmentId");
               int _columnIndexOfAnswersJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "answersJson");
               int _columnIndexOfPhotoPath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "photoPath");
               int _columnIndexOfSignOutCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "signOutCode");
               int _columnIndexOfSignedInAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "signedInAt");
               int _columnIndexOfSignedOutAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "signedOutAt");
               int _columnIndexOfSyncState = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "syncState");
               // The list is created before the loop, so a query with no rows still returns an
               // empty list.
               _result = new ArrayList<>();

               // Each step advances to the next row until step returns false. The column indexes
               // computed above are reused for every row. Each row becomes a new VisitLocal
               // appended in query order, which keeps the ORDER BY sorting.
               while (_stmt.step()) {
                  VisitLocal _item;
                  String _tmpClientUuid = _stmt.getText(_columnIndexOfClientUuid);
                  String _tmpServerVisitId;
                  if (_stmt.isNull(_columnIndexOfServerVisitId)) {
                     _tmpServerVisitId = null;
                  } else {
                     _tmpServerVisitId = _stmt.getText(_columnIndexOfServerVisitId);
                  }

                  String _tmpVisitorName = _stmt.getText(_columnIndexOfVisitorName);
                  String _tmpVisitorCompany;
                  if (_stmt.isNull(_columnIndexOfVisitorCompany)) {
                     _tmpVisitorCompany = null;
                  } else {
                     _tmpVisitorCompany = _stmt.getText(_columnIndexOfVisitorCompany);
                  }

                  String _tmpVisitorEmail;
                  if (_stmt.isNull(_columnIndexOfVisitorEmail)) {
                     _tmpVisitorEmail = null;
                  } else {
                     _tmpVisitorEmail = _stmt.getText(_columnIndexOfVisitorEmail);
                  }

                  String _tmpVisitorPhone;
                  if (_stmt.isNull(_columnIndexOfVisitorPhone)) {
                     _tmpVisitorPhone = null;
                  } else {
                     _tmpVisitorPhone = _stmt.getText(_columnIndexOfVisitorPhone);
                  }

                  String _tmpVisitorVehicle;
                  if (_stmt.isNull(_columnIndexOfVisitorVehicle)) {
                     _tmpVisitorVehicle = null;
                  } else {
                     _tmpVisitorVehicle = _stmt.getText(_columnIndexOfVisitorVehicle);
                  }

                  String _tmpReason;
                  if (_stmt.isNull(_columnIndexOfReason)) {
                     _tmpReason = null;
                  } else {
                     _tmpReason = _stmt.getText(_columnIndexOfReason);
                  }

                  String _tmpStaffId;
                  if (_stmt.isNull(_columnIndexOfStaffId)) {
                     _tmpStaffId = null;
                  } else {
                     _tmpStaffId = _stmt.getText(_columnIndexOfStaffId);
                  }

                  String _tmpDepartmentId;
                  if (_stmt.isNull(_columnIndexOfDepartmentId)) {
                     _tmpDepartmentId = null;
                  } else {
                     _tmpDepartmentId = _stmt.getText(_columnIndexOfDepartmentId);
                  }

                  String _tmpAnswersJson = _stmt.getText(_columnIndexOfAnswersJson);
                  String _tmpPhotoPath;
                  if (_stmt.isNull(_columnIndexOfPhotoPath)) {
                     _tmpPhotoPath = null;
                  } else {
                     _tmpPhotoPath = _stmt.getText(_columnIndexOfPhotoPath);
                  }

                  String _tmpSignOutCode = _stmt.getText(_columnIndexOfSignOutCode);
                  long _tmpSignedInAt = _stmt.getLong(_columnIndexOfSignedInAt);
                  Long _tmpSignedOutAt;
                  if (_stmt.isNull(_columnIndexOfSignedOutAt)) {
                     _tmpSignedOutAt = null;
                  } else {
                     _tmpSignedOutAt = _stmt.getLong(_columnIndexOfSignedOutAt);
                  }

                  VisitSyncState _tmpSyncState = VisitDao_Impl.this.__VisitSyncState_stringToEnum(_stmt.getText(_columnIndexOfSyncState));
                  _item = new VisitLocal(
                     _tmpClientUuid,
                     _tmpServerVisitId,
                     _tmpVisitorName,
                     _tmpVisitorCompany,
                     _tmpVisitorEmail,
                     _tmpVisitorPhone,
                     _tmpVisitorVehicle,
                     _tmpReason,
                     _tmpStaffId,
                     _tmpDepartmentId,
                     _tmpAnswersJson,
                     _tmpPhotoPath,
                     _tmpSignOutCode,
                     _tmpSignedInAt,
                     _tmpSignedOutAt,
                     _tmpSyncState
                  );
                  _result.add(_item);
               }
            } finally {
               _stmt.close();
            }

            return _result;
         },
         $completion
      );
   }

   /**
    * Uses the same query and mapping as signedIn, but delivers the result as a Flow.
    * FlowUtil.createFlow runs the lambda when the Flow is collected, and again whenever
    * visit_local, the one table in the array, is reported changed. Writes to other tables do not
    * trigger a re-run. The false argument means the read is not wrapped in a transaction. Each
    * emission is a List of VisitLocal.
    */
   @Override
   public Flow observeSignedIn() {
      final String sql = "SELECT * FROM visit_local WHERE signedOutAt IS NULL ORDER BY signedInAt DESC";
      return FlowUtil.createFlow(this.db, false, new String[]{"visit_local"}, _connection -> {
            SQLiteStatement _stmt = _connection.prepare(sql);

            List<VisitLocal> _result;
            try {
               int _columnIndexOfClientUuid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "clientUuid");
               int _columnIndexOfServerVisitId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serverVisitId");
               int _columnIndexOfVisitorName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "visitorName");
               int _columnIndexOfVisitorCompany = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "visitorCompany");
               int _columnIndexOfVisitorEmail = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "visitorEmail");
               int _columnIndexOfVisitorPhone = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "visitorPhone");
               int _columnIndexOfVisitorVehicle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "visitorVehicle");
               int _columnIndexOfReason = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reason");
               int _columnIndexOfStaffId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "staffId");
               int _columnIndexOfDepartmentId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "departmentId");
               int _columnIndexOfAnswersJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "answersJson");
               int _columnIndexOfPhotoPath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "photoPath");
               int _columnIndexOfSignOutCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "signOutCode");
               int _columnIndexOfSignedInAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "signedInAt");
               int _columnIndexOfSignedOutAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "signedOutAt");
               int _columnIndexOfSyncState = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "syncState");
               _result = new ArrayList<>();

               while (_stmt.step()) {
                  VisitLocal _item;
                  String _tmpClientUuid = _stmt.getText(_columnIndexOfClientUuid);
                  String _tmpServerVisitId;
                  if (_stmt.isNull(_columnIndexOfServerVisitId)) {
                     _tmpServerVisitId = null;
                  } else {
                     _tmpServerVisitId = _stmt.getText(_columnIndexOfServerVisitId);
                  }

                  String _tmpVisitorName = _stmt.getText(_columnIndexOfVisitorName);
                  String _tmpVisitorCompany;
                  if (_stmt.isNull(_columnIndexOfVisitorCompany)) {
                     _tmpVisitorCompany = null;
                  } else {
                     _tmpVisitorCompany = _stmt.getText(_columnIndexOfVisitorCompany);
                  }

                  String _tmpVisitorEmail;
                  if (_stmt.isNull(_columnIndexOfVisitorEmail)) {
                     _tmpVisitorEmail = null;
                  } else {
                     _tmpVisitorEmail = _stmt.getText(_columnIndexOfVisitorEmail);
                  }

                  String _tmpVisitorPhone;
                  if (_stmt.isNull(_columnIndexOfVisitorPhone)) {
                     _tmpVisitorPhone = null;
                  } else {
                     _tmpVisitorPhone = _stmt.getText(_columnIndexOfVisitorPhone);
                  }

                  String _tmpVisitorVehicle;
                  if (_stmt.isNull(_columnIndexOfVisitorVehicle)) {
                     _tmpVisitorVehicle = null;
                  } else {
                     _tmpVisitorVehicle = _stmt.getText(_columnIndexOfVisitorVehicle);
                  }

                  String _tmpReason;
                  if (_stmt.isNull(_columnIndexOfReason)) {
                     _tmpReason = null;
                  } else {
                     _tmpReason = _stmt.getText(_columnIndexOfReason);
                  }

                  String _tmpStaffId;
                  if (_stmt.isNull(_columnIndexOfStaffId)) {
                     _tmpStaffId = null;
                  } else {
                     _tmpStaffId = _stmt.getText(_columnIndexOfStaffId);
                  }

                  String _tmpDepartmentId;
                  if (_stmt.isNull(_columnIndexOfDepartmentId)) {
                     _tmpDepartmentId = null;
                  } else {
                     _tmpDepartmentId = _stmt.getText(_columnIndexOfDepartmentId);
                  }

                  String _tmpAnswersJson = _stmt.getText(_columnIndexOfAnswersJson);
                  String _tmpPhotoPath;
                  if (_stmt.isNull(_columnIndexOfPhotoPath)) {
                     _tmpPhotoPath = null;
                  } else {
                     _tmpPhotoPath = _stmt.getText(_columnIndexOfPhotoPath);
                  }

                  String _tmpSignOutCode = _stmt.getText(_columnIndexOfSignOutCode);
                  long _tmpSignedInAt = _stmt.getLong(_columnIndexOfSignedInAt);
                  Long _tmpSignedOutAt;
                  if (_stmt.isNull(_columnIndexOfSignedOutAt)) {
                     _tmpSignedOutAt = null;
                  } else {
                     _tmpSignedOutAt = _stmt.getLong(_columnIndexOfSignedOutAt);
                  }

                  VisitSyncState _tmpSyncState = VisitDao_Impl.this.__VisitSyncState_stringToEnum(_stmt.getText(_columnIndexOfSyncState));
                  _item = new VisitLocal(
                     _tmpClientUuid,
                     _tmpServerVisitId,
                     _tmpVisitorName,
                     _tmpVisitorCompany,
                     _tmpVisitorEmail,
                     _tmpVisitorPhone,
                     _tmpVisitorVehicle,
                     _tmpReason,
                     _tmpStaffId,
                     _tmpDepartmentId,
                     _tmpAnswersJson,
                     _tmpPhotoPath,
                     _tmpSignOutCode,
                     _tmpSignedInAt,
                     _tmpSignedOutAt,
                     _tmpSyncState
                  );
                  _result.add(_item);
               }
            } finally {
               _stmt.close();
            }

            // Each run builds a fresh list, so every emission is a new List rather than the same
            // list updated in place.
            return _result;
         });
   }

   /**
    * Finds one visit that is still signed in and has this signOutCode, or returns null. Signed-out
    * visits are skipped, so an old code can be matched again by a later visit. If two signed-in
    * visits share the code, LIMIT 1 without ORDER BY returns one of them with no defined choice;
    * countSignedInWithCode reports how many there are.
    */
   @Override
   public Object findSignedInByCode(final String signOutCode, Continuation<? super VisitLocal> $completion) {
      final String sql = "SELECT * FROM visit_local WHERE signedOutAt IS NULL AND signOutCode = ? LIMIT 1";
      return DBUtil.performSuspending(
         this.db,
         true,
         false,
         _connection -> {
            SQLiteStatement _stmt = _connection.prepare(sql);

            VisitLocal _result;
            try {
               _stmt.bindText(1, signOutCode);
               int _columnIndexOfClientUuid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "clientUuid");
               int _columnIndexOfServerVisitId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serverVisitId");
               int _columnIndexOfVisitorName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "visitorName");
               int _columnIndexOfVisitorCompany = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "visitorCompany");
               int _columnIndexOfVisitorEmail = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "visitorEmail");
               int _columnIndexOfVisitorPhone = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "visitorPhone");
               int _columnIndexOfVisitorVehicle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "visitorVehicle");
               int _columnIndexOfReason = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reason");
               int _columnIndexOfStaffId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "staffId");
               int _columnIndexOfDepartmentId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "departmentId");
               int _columnIndexOfAnswersJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "answersJson");
               int _columnIndexOfPhotoPath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "photoPath");
               int _columnIndexOfSignOutCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "signOutCode");
               int _columnIndexOfSignedInAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "signedInAt");
               int _columnIndexOfSignedOutAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "signedOutAt");
               int _columnIndexOfSyncState = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "syncState");
               // At most one row comes back because of LIMIT 1. The mapping matches the other
               // single-row readers.
               if (_stmt.step()) {
                  String _tmpClientUuid = _stmt.getText(_columnIndexOfClientUuid);
                  String _tmpServerVisitId;
                  if (_stmt.isNull(_columnIndexOfServerVisitId)) {
                     _tmpServerVisitId = null;
                  } else {
                     _tmpServerVisitId = _stmt.getText(_columnIndexOfServerVisitId);
                  }

                  String _tmpVisitorName = _stmt.getText(_columnIndexOfVisitorName);
                  String _tmpVisitorCompany;
                  if (_stmt.isNull(_columnIndexOfVisitorCompany)) {
                     _tmpVisitorCompany = null;
                  } else {
                     _tmpVisitorCompany = _stmt.getText(_columnIndexOfVisitorCompany);
                  }

                  String _tmpVisitorEmail;
                  if (_stmt.isNull(_columnIndexOfVisitorEmail)) {
                     _tmpVisitorEmail = null;
                  } else {
                     _tmpVisitorEmail = _stmt.getText(_columnIndexOfVisitorEmail);
                  }

                  String _tmpVisitorPhone;
                  if (_stmt.isNull(_columnIndexOfVisitorPhone)) {
                     _tmpVisitorPhone = null;
                  } else {
                     _tmpVisitorPhone = _stmt.getText(_columnIndexOfVisitorPhone);
                  }

                  String _tmpVisitorVehicle;
                  if (_stmt.isNull(_columnIndexOfVisitorVehicle)) {
                     _tmpVisitorVehicle = null;
                  } else {
                     _tmpVisitorVehicle = _stmt.getText(_columnIndexOfVisitorVehicle);
                  }

                  String _tmpReason;
                  if (_stmt.isNull(_columnIndexOfReason)) {
                     _tmpReason = null;
                  } else {
                     _tmpReason = _stmt.getText(_columnIndexOfReason);
                  }

                  String _tmpStaffId;
                  if (_stmt.isNull(_columnIndexOfStaffId)) {
                     _tmpStaffId = null;
                  } else {
                     _tmpStaffId = _stmt.getText(_columnIndexOfStaffId);
                  }

                  String _tmpDepartmentId;
                  if (_stmt.isNull(_columnIndexOfDepartmentId)) {
                     _tmpDepartmentId = null;
                  } else {
                     _tmpDepartmentId = _stmt.getText(_columnIndexOfDepartmentId);
                  }

                  String _tmpAnswersJson = _stmt.getText(_columnIndexOfAnswersJson);
                  String _tmpPhotoPath;
                  if (_stmt.isNull(_columnIndexOfPhotoPath)) {
                     _tmpPhotoPath = null;
                  } else {
                     _tmpPhotoPath = _stmt.getText(_columnIndexOfPhotoPath);
                  }

                  String _tmpSignOutCode = _stmt.getText(_columnIndexOfSignOutCode);
                  long _tmpSignedInAt = _stmt.getLong(_columnIndexOfSignedInAt);
                  Long _tmpSignedOutAt;
                  if (_stmt.isNull(_columnIndexOfSignedOutAt)) {
                     _tmpSignedOutAt = null;
                  } else {
                     _tmpSignedOutAt = _stmt.getLong(_columnIndexOfSignedOutAt);
                  }

                  VisitSyncState _tmpSyncState = VisitDao_Impl.this.__VisitSyncState_stringToEnum(_stmt.getText(_columnIndexOfSyncState));
                  _result = new VisitLocal(
                     _tmpClientUuid,
                     _tmpServerVisitId,
                     _tmpVisitorName,
                     _tmpVisitorCompany,
                     _tmpVisitorEmail,
                     _tmpVisitorPhone,
                     _tmpVisitorVehicle,
                     _tmpReason,
                     _tmpStaffId,
                     _tmpDepartmentId,
                     _tmpAnswersJson,
                     _tmpPhotoPath,
                     _tmpSignOutCode,
                     _tmpSignedInAt,
                     _tmpSignedOutAt,
                     _tmpSyncState
                  );
               } else {
                  _result = null;
               }
            } finally {
               _stmt.close();
            }

            return _result;
         },
         $completion
      );
   }

   /**
    * Counts signed-in visits holding this signOutCode, using the same filter as
    * findSignedInByCode. A result of 0 means no open visit has the code. A result of 2 or more
    * means the row findSignedInByCode returns is not determined.
    */
   @Override
   public Object countSignedInWithCode(final String signOutCode, Continuation<? super Integer> $completion) {
      final String sql = "SELECT COUNT(*) FROM visit_local WHERE signedOutAt IS NULL AND signOutCode = ?";
      return DBUtil.performSuspending(
         this.db,
         true,
         false,
         _connection -> {
            SQLiteStatement _stmt = _connection.prepare(sql);

            int _result;
            try {
               _stmt.bindText(1, signOutCode);
               // Same COUNT handling as exists: one row is produced, and its long value is
               // narrowed to int.
               _result = _stmt.step() ? (int)_stmt.getLong(0) : 0;
            } finally {
               _stmt.close();
            }

            return _result;
         },
         $completion
      );
   }

   /**
    * Sets signedOutAt on the visit with this clientUuid, but only while it is still open, and
    * returns the changed row count. For one open visit, the first call returns 1 and a repeat call
    * returns 0, because the AND signedOutAt IS NULL condition no longer matches. The first
    * sign-out time therefore cannot be overwritten. An unknown clientUuid also gives 0.
    */
   @Override
   public Object markSignedOut(final String clientUuid, final long signedOutAt, Continuation<? super Integer> $completion) {
      final String sql = "UPDATE visit_local SET signedOutAt = ? WHERE clientUuid = ? AND signedOutAt IS NULL";
      return DBUtil.performSuspending(
         this.db,
         false,
         true,
         _connection -> {
            SQLiteStatement _stmt = _connection.prepare(sql);

            int _result;
            try {
               _stmt.bindLong(1, signedOutAt);
               _stmt.bindText(2, clientUuid);
               // The count is read right after this step, on the same connection, so it reflects
               // this UPDATE and not an earlier statement.
               _stmt.step();
               // Number of rows changed by the update
               _result = SQLiteConnectionUtil.getTotalChangedRows(_connection);
            } finally {
               _stmt.close();
            }

            return _result;
         },
         $completion
      );
   }

   /**
    * Deletes every visit whose clientUuid is in the list, in one statement inside a write
    * transaction. Ids with no matching row are ignored, and a duplicate id only adds another
    * placeholder.
    */
   @Override
   public Object delete(List<String> uuids, Continuation<? super Unit> $completion) {
      StringBuilder builder = new StringBuilder();
      builder.append("DELETE FROM visit_local WHERE clientUuid IN (");
      // Adds one comma-separated placeholder per id, so three ids give DELETE FROM visit_local
      // WHERE clientUuid IN (?,?,?). The SQL is built from uuids.size() before the lambda runs, so
      // the list must not change size before the binding loop runs.
      StringUtil.appendPlaceholders(builder, uuids.size());
      final String sql = builder.append(")").toString();
      Object result = DBUtil.performSuspending(
         this.db,
         false,
         true,
         _connection -> {
            SQLiteStatement _stmt = _connection.prepare(sql);

            try {
               // Binds the ids in iteration order to positions 1, 2, 3 and onward, matching the
               // placeholders appended above one for one.
               Iterator<String> iterator = uuids.iterator();
               int index = 1;
               while (iterator.hasNext()) {
                  _stmt.bindText(index, iterator.next());
                  index++;
               }
               // One step executes the DELETE. The number of deleted rows is not read or returned.
               _stmt.step();
            } finally {
               _stmt.close();
            }

            return Unit.INSTANCE;
         },
         $completion
      );
      // Returns Unit or the suspension marker, as the other write methods do.
      return result == CoroutineSingletons.COROUTINE_SUSPENDED ? result : Unit.INSTANCE;
   }

   /**
    * Lists up to limit clientUuids of visits that signed out strictly before cutoffMs and have no
    * unfinished work. Unfinished work means an outbox_event row for the same clientUuid with a
    * status other than DONE, or a print_job_local row still PENDING or PRINTING. The result has
    * the same type as delete's parameter.
    */
   @Override
   public Object expired(final long cutoffMs, final int limit, Continuation<? super List<String>> $completion) {
      // A visit still signed in has a NULL signedOutAt, and NULL < ? is not true, so open visits
      // are never returned. With cutoffMs 1000, a visit signed out at 999 qualifies and one signed
      // out at 1000 does not. Without ORDER BY, which rows fill the limit is not defined.
      final String sql = "SELECT clientUuid FROM visit_local WHERE signedOutAt < ? AND clientUuid NOT IN (SELECT clientUuid FROM outbox_event WHERE status != 'DONE') AND clientUuid NOT IN (SELECT clientUuid FROM print_job_local WHERE status IN ('PENDING', 'PRINTING')) LIMIT ?";
      return DBUtil.performSuspending(
         this.db,
         true,
         false,
         _connection -> {
            SQLiteStatement _stmt = _connection.prepare(sql);

            List<String> _result;
            try {
               _stmt.bindLong(1, cutoffMs);
               // limit is bound as a long into the LIMIT clause. With limit 50 and 120 qualifying
               // rows, 50 ids come back. A limit of 0 gives an empty list, and a negative limit
               // removes the cap in SQLite.
               _stmt.bindLong(2, limit);
               _result = new ArrayList<>();
               // The loop ends when no rows remain, so an empty result gives an empty list rather
               // than null.
               while (_stmt.step()) {
                  // Column 0 is the only selected column, clientUuid.
                  _result.add(_stmt.getText(0));
               }
            } finally {
               _stmt.close();
            }

            return _result;
         },
         $completion
      );
   }

   /**
    * Holds static helpers for the DAO and has no fields.
    */
   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker $constructor_marker) {
         this();
      }

      /**
       * Returns an empty list, so this DAO declares no type converter classes. The sync state is
       * mapped by the private methods above instead.
       */
      public final List<KClass<?>> getRequiredConverters() {
         return CollectionsKt.emptyList();
      }
   }
}
