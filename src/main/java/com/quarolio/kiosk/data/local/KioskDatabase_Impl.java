/*
 * Binds the kiosk's local SQLite store to Room. It declares the eight tables and their indices,
 * checks an existing database against that same layout when it is opened, and hands out one lazily
 * built DAO per data area. Room calls createOpenDelegate to get the object that creates, drops,
 * validates and opens the schema at version 4. createAutoMigrations supplies the steps that carry
 * older files from version 1 up to 4. The table list is repeated in createAllTables,
 * dropAllTables, onValidateSchema, createInvalidationTracker and clearAllTables, so these five
 * places must change together.
 */
package com.quarolio.kiosk.data.local;

import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;
import androidx.sqlite.SQLiteConnection;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class KioskDatabase_Impl extends KioskDatabase {
  // Copies the parent class's value, so this subclass reports the same flag as KioskDatabase.
  public static final int $stable = KioskDatabase.$stable;

  // Holds the visit DAO until its first use; the other five Lazy fields follow the same pattern,
  // one for each DAO accessor further down.
  private final Lazy _visitDao;

  private final Lazy _outboxDao;

  private final Lazy _printJobDao;

  private final Lazy _quarantineDao;

  private final Lazy _configCacheDao;

  private final Lazy _onSiteDao;

  // The lambdas capture this, so each DAO is bound to the instance under construction. Kotlin's
  // lazy without a mode argument is synchronized, so two threads asking for the same DAO at once
  // still receive a single object.
  public KioskDatabase_Impl() {
    // Each DAO is created lazily on first access.
    this._visitDao = LazyKt.lazy(() -> buildVisitDao(this));
    this._outboxDao = LazyKt.lazy(() -> buildOutboxDao(this));
    this._printJobDao = LazyKt.lazy(() -> buildPrintJobDao(this));
    this._quarantineDao = LazyKt.lazy(() -> buildQuarantineDao(this));
    this._configCacheDao = LazyKt.lazy(() -> buildConfigCacheDao(this));
    this._onSiteDao = LazyKt.lazy(() -> buildOnSiteDao(this));
  }

  @Override
  public RoomOpenDelegate createOpenDelegate() {
    // Version 4 is the schema this code expects; Room compares it with the file's stored version
    // to decide whether the auto-migrations below must run. The first string is the same value
    // that createAllTables writes into room_master_table.
    final RoomOpenDelegate _openDelegate = new RoomOpenDelegate(4, "471cedf3d05d72dbab9b46ff1d1e4116", "a7a79fe5309c9012e59c00707ebc0561") {
      @Override
      public void createAllTables(final SQLiteConnection connection) {
        // Visit rows are keyed by clientUuid, so a row can exist while serverVisitId is still
        // NULL. The NOT NULL flags here, for example on answersJson, signOutCode and syncState,
        // must match the true notNull flags in onValidateSchema, or every later open fails
        // validation.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `visit_local` (`clientUuid` TEXT NOT NULL, `serverVisitId` TEXT, `visitorName` TEXT NOT NULL, `visitorCompany` TEXT, `visitorEmail` TEXT, `visitorPhone` TEXT, `visitorVehicle` TEXT, `reason` TEXT, `staffId` TEXT, `departmentId` TEXT, `answersJson` TEXT NOT NULL, `photoPath` TEXT, `signOutCode` TEXT NOT NULL, `signedInAt` INTEGER NOT NULL, `signedOutAt` INTEGER, `syncState` TEXT NOT NULL, PRIMARY KEY(`clientUuid`))");
        // Indexing signedOutAt and signOutCode lets lookups on those columns avoid a full scan.
        // Both index names must match the Index entries in onValidateSchema exactly.
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_visit_local_signedOutAt` ON `visit_local` (`signedOutAt`)");
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_visit_local_signOutCode` ON `visit_local` (`signOutCode`)");
        // Each outbox row carries a retry counter, a next attempt time and an optional last error.
        // eventId is the sole key, while clientUuid can repeat across many events.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `outbox_event` (`eventId` TEXT NOT NULL, `clientUuid` TEXT NOT NULL, `type` TEXT NOT NULL, `payloadJson` TEXT NOT NULL, `occurredAt` INTEGER NOT NULL, `status` TEXT NOT NULL, `attempts` INTEGER NOT NULL, `nextAttemptAt` INTEGER NOT NULL, `lastError` TEXT, PRIMARY KEY(`eventId`))");
        // The column order matters: SQLite can use this index for status alone, or for status plus
        // a range or ordering on nextAttemptAt, but not for nextAttemptAt alone.
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_outbox_event_status_nextAttemptAt` ON `outbox_event` (`status`, `nextAttemptAt`)");
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_outbox_event_clientUuid` ON `outbox_event` (`clientUuid`)");
        // Print jobs keep the same retry columns as the outbox. printerAddress and source are NOT
        // NULL, so every job row must supply both.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `print_job_local` (`id` TEXT NOT NULL, `clientUuid` TEXT NOT NULL, `printerId` TEXT NOT NULL, `printerAddress` TEXT NOT NULL, `templateId` TEXT NOT NULL, `status` TEXT NOT NULL, `attempts` INTEGER NOT NULL, `nextAttemptAt` INTEGER NOT NULL, `lastError` TEXT, `source` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // With printerId leading, a query for one printer's jobs in a given status ordered by due
        // time can use this index; a query on status alone cannot.
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_print_job_local_printerId_status_nextAttemptAt` ON `print_job_local` (`printerId`, `status`, `nextAttemptAt`)");
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_print_job_local_clientUuid` ON `print_job_local` (`clientUuid`)");
        // This is the only table with an AUTOINCREMENT key, so SQLite assigns the id and never
        // hands out the id of a deleted row again.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `quarantined_record` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `source` TEXT NOT NULL, `raw` TEXT NOT NULL, `reason` TEXT NOT NULL, `createdAt` INTEGER NOT NULL)");
        // The id is an INTEGER primary key without AUTOINCREMENT, so a caller may supply its own
        // value for it.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `config_cache` (`id` INTEGER NOT NULL, `configVersion` TEXT NOT NULL, `json` TEXT NOT NULL, `fetchedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Assets are keyed by their sha256 text, so the table holds at most one row per distinct
        // value.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `cached_asset` (`sha256` TEXT NOT NULL, `contentType` TEXT NOT NULL, `size` INTEGER NOT NULL, `fetchedAt` INTEGER NOT NULL, PRIMARY KEY(`sha256`))");
        // Keyed by visitId. Unlike in visit_local, clientUuid and signOutCode may be NULL here,
        // yet both still get an index below.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `remote_visit` (`visitId` TEXT NOT NULL, `clientUuid` TEXT, `visitorName` TEXT NOT NULL, `visitorCompany` TEXT, `visitorEmail` TEXT, `visitorPhone` TEXT, `signOutCode` TEXT, `signedInAt` INTEGER NOT NULL, `staffName` TEXT, `signedOutAt` INTEGER, PRIMARY KEY(`visitId`))");
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_remote_visit_clientUuid` ON `remote_visit` (`clientUuid`)");
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_remote_visit_signOutCode` ON `remote_visit` (`signOutCode`)");
        // The table holds only a key and a fetch time.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `onsite_snapshot` (`id` INTEGER NOT NULL, `fetchedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // room_master_table stores the identity hash that Room reads on later opens. INSERT OR
        // REPLACE on a fixed id overwrites that single row instead of adding another one.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '471cedf3d05d72dbab9b46ff1d1e4116')");
      }

      @Override
      public void dropAllTables(final SQLiteConnection connection) {
        // Drops every table that createAllTables creates except room_master_table. Room calls this
        // when it recreates the database destructively.
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `visit_local`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `outbox_event`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `print_job_local`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `quarantined_record`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `config_cache`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `cached_asset`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `remote_visit`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `onsite_snapshot`");
      }

      // No extra work is needed after the tables are created.
      @Override
      public void onCreate(final SQLiteConnection connection) {
      }

      @Override
      public void onOpen(final SQLiteConnection connection) {
        // Sets up the invalidation tracker's bookkeeping on this connection; without it, changes
        // to the eight tables would not reach observers.
        internalInitInvalidationTracker(connection);
      }

      @Override
      public void onPreMigrate(final SQLiteConnection connection) {
        // Drops Room's FTS sync triggers before any migration step runs, so the migrations work on
        // tables without those triggers.
        DBUtil.dropFtsSyncTriggers(connection);
      }

      @Override
      public void onPostMigrate(final SQLiteConnection connection) {
      }

      // Compares each expected table with the one found in the database.
      @Override
      public RoomOpenDelegate.ValidationResult onValidateSchema(final SQLiteConnection connection) {
        // Each Column lists the name, SQL type, not-null flag, position in the primary key (0 for
        // none), default value and a trailing marker. The last two are null and 1 throughout.
        // Equality compares all of these with what SQLite reports for the table.
        final Map<String, TableInfo.Column> _columnsVisitLocal = new LinkedHashMap<String, TableInfo.Column>();
        // clientUuid alone forms the key, at position 1; a composite key would number its columns
        // 1, 2 and so on.
        _columnsVisitLocal.put("clientUuid", new TableInfo.Column("clientUuid", "TEXT", true, 1, null, 1));
        _columnsVisitLocal.put("serverVisitId", new TableInfo.Column("serverVisitId", "TEXT", false, 0, null, 1));
        _columnsVisitLocal.put("visitorName", new TableInfo.Column("visitorName", "TEXT", true, 0, null, 1));
        _columnsVisitLocal.put("visitorCompany", new TableInfo.Column("visitorCompany", "TEXT", false, 0, null, 1));
        _columnsVisitLocal.put("visitorEmail", new TableInfo.Column("visitorEmail", "TEXT", false, 0, null, 1));
        _columnsVisitLocal.put("visitorPhone", new TableInfo.Column("visitorPhone", "TEXT", false, 0, null, 1));
        _columnsVisitLocal.put("visitorVehicle", new TableInfo.Column("visitorVehicle", "TEXT", false, 0, null, 1));
        _columnsVisitLocal.put("reason", new TableInfo.Column("reason", "TEXT", false, 0, null, 1));
        _columnsVisitLocal.put("staffId", new TableInfo.Column("staffId", "TEXT", false, 0, null, 1));
        _columnsVisitLocal.put("departmentId", new TableInfo.Column("departmentId", "TEXT", false, 0, null, 1));
        _columnsVisitLocal.put("answersJson", new TableInfo.Column("answersJson", "TEXT", true, 0, null, 1));
        _columnsVisitLocal.put("photoPath", new TableInfo.Column("photoPath", "TEXT", false, 0, null, 1));
        _columnsVisitLocal.put("signOutCode", new TableInfo.Column("signOutCode", "TEXT", true, 0, null, 1));
        _columnsVisitLocal.put("signedInAt", new TableInfo.Column("signedInAt", "INTEGER", true, 0, null, 1));
        _columnsVisitLocal.put("signedOutAt", new TableInfo.Column("signedOutAt", "INTEGER", false, 0, null, 1));
        _columnsVisitLocal.put("syncState", new TableInfo.Column("syncState", "TEXT", true, 0, null, 1));
        // No foreign keys are expected, so a table found with one fails the comparison.
        final Set _foreignKeysVisitLocal = new LinkedHashSet();
        final Set<TableInfo.Index> _indicesVisitLocal = new LinkedHashSet<TableInfo.Index>();
        // The index name, the uniqueness flag (false here), the columns and the sort orders all
        // take part in the comparison.
        _indicesVisitLocal.add(new TableInfo.Index("index_visit_local_signedOutAt", false, CollectionsKt.listOf("signedOutAt"), CollectionsKt.listOf("ASC")));
        _indicesVisitLocal.add(new TableInfo.Index("index_visit_local_signOutCode", false, CollectionsKt.listOf("signOutCode"), CollectionsKt.listOf("ASC")));
        final TableInfo _infoVisitLocal = new TableInfo("visit_local", _columnsVisitLocal, _foreignKeysVisitLocal, _indicesVisitLocal);
        // read asks SQLite for the table's actual columns, foreign keys and indices on this
        // connection.
        final TableInfo _existingVisitLocal = TableInfo.read(connection, "visit_local");
        // The method returns at the first mismatch, so later tables go unchecked. For example, if
        // an installed file lacked index_visit_local_signOutCode, the index sets would differ. The
        // result would then name visit_local and its entity class, show both layouts, and Room
        // would report the failure instead of opening.
        if (!_infoVisitLocal.equals(_existingVisitLocal)) {
          return new RoomOpenDelegate.ValidationResult(false, "visit_local(com.quarolio.kiosk.data.local.VisitLocal).\n"
                  + " Expected:\n" + _infoVisitLocal + "\n"
                  + " Found:\n" + _existingVisitLocal);
        }
        final Map<String, TableInfo.Column> _columnsOutboxEvent = new LinkedHashMap<String, TableInfo.Column>();
        _columnsOutboxEvent.put("eventId", new TableInfo.Column("eventId", "TEXT", true, 1, null, 1));
        _columnsOutboxEvent.put("clientUuid", new TableInfo.Column("clientUuid", "TEXT", true, 0, null, 1));
        _columnsOutboxEvent.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
        _columnsOutboxEvent.put("payloadJson", new TableInfo.Column("payloadJson", "TEXT", true, 0, null, 1));
        _columnsOutboxEvent.put("occurredAt", new TableInfo.Column("occurredAt", "INTEGER", true, 0, null, 1));
        _columnsOutboxEvent.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, 1));
        _columnsOutboxEvent.put("attempts", new TableInfo.Column("attempts", "INTEGER", true, 0, null, 1));
        _columnsOutboxEvent.put("nextAttemptAt", new TableInfo.Column("nextAttemptAt", "INTEGER", true, 0, null, 1));
        _columnsOutboxEvent.put("lastError", new TableInfo.Column("lastError", "TEXT", false, 0, null, 1));
        final Set _foreignKeysOutboxEvent = new LinkedHashSet();
        final Set<TableInfo.Index> _indicesOutboxEvent = new LinkedHashSet<TableInfo.Index>();
        // The two lists run in parallel: the k-th column takes the k-th sort order, so (status,
        // nextAttemptAt) pairs with (ASC, ASC).
        _indicesOutboxEvent.add(new TableInfo.Index("index_outbox_event_status_nextAttemptAt", false, CollectionsKt.listOf(new String[]{"status", "nextAttemptAt"}), CollectionsKt.listOf(new String[]{"ASC", "ASC"})));
        _indicesOutboxEvent.add(new TableInfo.Index("index_outbox_event_clientUuid", false, CollectionsKt.listOf("clientUuid"), CollectionsKt.listOf("ASC")));
        final TableInfo _infoOutboxEvent = new TableInfo("outbox_event", _columnsOutboxEvent, _foreignKeysOutboxEvent, _indicesOutboxEvent);
        final TableInfo _existingOutboxEvent = TableInfo.read(connection, "outbox_event");
        if (!_infoOutboxEvent.equals(_existingOutboxEvent)) {
          return new RoomOpenDelegate.ValidationResult(false, "outbox_event(com.quarolio.kiosk.data.local.OutboxEvent).\n"
                  + " Expected:\n" + _infoOutboxEvent + "\n"
                  + " Found:\n" + _existingOutboxEvent);
        }
        final Map<String, TableInfo.Column> _columnsPrintJobLocal = new LinkedHashMap<String, TableInfo.Column>();
        _columnsPrintJobLocal.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsPrintJobLocal.put("clientUuid", new TableInfo.Column("clientUuid", "TEXT", true, 0, null, 1));
        _columnsPrintJobLocal.put("printerId", new TableInfo.Column("printerId", "TEXT", true, 0, null, 1));
        _columnsPrintJobLocal.put("printerAddress", new TableInfo.Column("printerAddress", "TEXT", true, 0, null, 1));
        _columnsPrintJobLocal.put("templateId", new TableInfo.Column("templateId", "TEXT", true, 0, null, 1));
        _columnsPrintJobLocal.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, 1));
        _columnsPrintJobLocal.put("attempts", new TableInfo.Column("attempts", "INTEGER", true, 0, null, 1));
        _columnsPrintJobLocal.put("nextAttemptAt", new TableInfo.Column("nextAttemptAt", "INTEGER", true, 0, null, 1));
        _columnsPrintJobLocal.put("lastError", new TableInfo.Column("lastError", "TEXT", false, 0, null, 1));
        _columnsPrintJobLocal.put("source", new TableInfo.Column("source", "TEXT", true, 0, null, 1));
        final Set _foreignKeysPrintJobLocal = new LinkedHashSet();
        final Set<TableInfo.Index> _indicesPrintJobLocal = new LinkedHashSet<TableInfo.Index>();
        // Three columns need three orders. If the lists' lengths or positions drift from the
        // CREATE INDEX statement, validation fails.
        _indicesPrintJobLocal.add(new TableInfo.Index("index_print_job_local_printerId_status_nextAttemptAt", false, CollectionsKt.listOf(new String[]{"printerId", "status", "nextAttemptAt"}), CollectionsKt.listOf(new String[]{"ASC", "ASC", "ASC"})));
        _indicesPrintJobLocal.add(new TableInfo.Index("index_print_job_local_clientUuid", false, CollectionsKt.listOf("clientUuid"), CollectionsKt.listOf("ASC")));
        final TableInfo _infoPrintJobLocal = new TableInfo("print_job_local", _columnsPrintJobLocal, _foreignKeysPrintJobLocal, _indicesPrintJobLocal);
        final TableInfo _existingPrintJobLocal = TableInfo.read(connection, "print_job_local");
        if (!_infoPrintJobLocal.equals(_existingPrintJobLocal)) {
          return new RoomOpenDelegate.ValidationResult(false, "print_job_local(com.quarolio.kiosk.data.local.PrintJobLocal).\n"
                  + " Expected:\n" + _infoPrintJobLocal + "\n"
                  + " Found:\n" + _existingPrintJobLocal);
        }
        final Map<String, TableInfo.Column> _columnsQuarantinedRecord = new LinkedHashMap<String, TableInfo.Column>();
        // The type and key position are checked here, but the column entry has no field for
        // AUTOINCREMENT.
        _columnsQuarantinedRecord.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsQuarantinedRecord.put("source", new TableInfo.Column("source", "TEXT", true, 0, null, 1));
        _columnsQuarantinedRecord.put("raw", new TableInfo.Column("raw", "TEXT", true, 0, null, 1));
        _columnsQuarantinedRecord.put("reason", new TableInfo.Column("reason", "TEXT", true, 0, null, 1));
        _columnsQuarantinedRecord.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, 1));
        final Set _foreignKeysQuarantinedRecord = new LinkedHashSet();
        final Set<TableInfo.Index> _indicesQuarantinedRecord = new LinkedHashSet<TableInfo.Index>();
        // No indices are expected for this table.
        final TableInfo _infoQuarantinedRecord = new TableInfo("quarantined_record", _columnsQuarantinedRecord, _foreignKeysQuarantinedRecord, _indicesQuarantinedRecord);
        final TableInfo _existingQuarantinedRecord = TableInfo.read(connection, "quarantined_record");
        if (!_infoQuarantinedRecord.equals(_existingQuarantinedRecord)) {
          return new RoomOpenDelegate.ValidationResult(false, "quarantined_record(com.quarolio.kiosk.data.local.QuarantinedRecord).\n"
                  + " Expected:\n" + _infoQuarantinedRecord + "\n"
                  + " Found:\n" + _existingQuarantinedRecord);
        }
        final Map<String, TableInfo.Column> _columnsConfigCache = new LinkedHashMap<String, TableInfo.Column>();
        _columnsConfigCache.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsConfigCache.put("configVersion", new TableInfo.Column("configVersion", "TEXT", true, 0, null, 1));
        _columnsConfigCache.put("json", new TableInfo.Column("json", "TEXT", true, 0, null, 1));
        _columnsConfigCache.put("fetchedAt", new TableInfo.Column("fetchedAt", "INTEGER", true, 0, null, 1));
        final Set _foreignKeysConfigCache = new LinkedHashSet();
        final Set<TableInfo.Index> _indicesConfigCache = new LinkedHashSet<TableInfo.Index>();
        final TableInfo _infoConfigCache = new TableInfo("config_cache", _columnsConfigCache, _foreignKeysConfigCache, _indicesConfigCache);
        final TableInfo _existingConfigCache = TableInfo.read(connection, "config_cache");
        if (!_infoConfigCache.equals(_existingConfigCache)) {
          return new RoomOpenDelegate.ValidationResult(false, "config_cache(com.quarolio.kiosk.data.local.ConfigCache).\n"
                  + " Expected:\n" + _infoConfigCache + "\n"
                  + " Found:\n" + _existingConfigCache);
        }
        final Map<String, TableInfo.Column> _columnsCachedAsset = new LinkedHashMap<String, TableInfo.Column>();
        _columnsCachedAsset.put("sha256", new TableInfo.Column("sha256", "TEXT", true, 1, null, 1));
        _columnsCachedAsset.put("contentType", new TableInfo.Column("contentType", "TEXT", true, 0, null, 1));
        _columnsCachedAsset.put("size", new TableInfo.Column("size", "INTEGER", true, 0, null, 1));
        _columnsCachedAsset.put("fetchedAt", new TableInfo.Column("fetchedAt", "INTEGER", true, 0, null, 1));
        final Set _foreignKeysCachedAsset = new LinkedHashSet();
        final Set<TableInfo.Index> _indicesCachedAsset = new LinkedHashSet<TableInfo.Index>();
        final TableInfo _infoCachedAsset = new TableInfo("cached_asset", _columnsCachedAsset, _foreignKeysCachedAsset, _indicesCachedAsset);
        final TableInfo _existingCachedAsset = TableInfo.read(connection, "cached_asset");
        if (!_infoCachedAsset.equals(_existingCachedAsset)) {
          return new RoomOpenDelegate.ValidationResult(false, "cached_asset(com.quarolio.kiosk.data.local.CachedAsset).\n"
                  + " Expected:\n" + _infoCachedAsset + "\n"
                  + " Found:\n" + _existingCachedAsset);
        }
        final Map<String, TableInfo.Column> _columnsRemoteVisit = new LinkedHashMap<String, TableInfo.Column>();
        _columnsRemoteVisit.put("visitId", new TableInfo.Column("visitId", "TEXT", true, 1, null, 1));
        // notNull is false to match the nullable clientUuid in this table's CREATE statement.
        // Flipping one side without the other makes validation fail on every open.
        _columnsRemoteVisit.put("clientUuid", new TableInfo.Column("clientUuid", "TEXT", false, 0, null, 1));
        _columnsRemoteVisit.put("visitorName", new TableInfo.Column("visitorName", "TEXT", true, 0, null, 1));
        _columnsRemoteVisit.put("visitorCompany", new TableInfo.Column("visitorCompany", "TEXT", false, 0, null, 1));
        _columnsRemoteVisit.put("visitorEmail", new TableInfo.Column("visitorEmail", "TEXT", false, 0, null, 1));
        _columnsRemoteVisit.put("visitorPhone", new TableInfo.Column("visitorPhone", "TEXT", false, 0, null, 1));
        _columnsRemoteVisit.put("signOutCode", new TableInfo.Column("signOutCode", "TEXT", false, 0, null, 1));
        _columnsRemoteVisit.put("signedInAt", new TableInfo.Column("signedInAt", "INTEGER", true, 0, null, 1));
        _columnsRemoteVisit.put("staffName", new TableInfo.Column("staffName", "TEXT", false, 0, null, 1));
        _columnsRemoteVisit.put("signedOutAt", new TableInfo.Column("signedOutAt", "INTEGER", false, 0, null, 1));
        final Set _foreignKeysRemoteVisit = new LinkedHashSet();
        final Set<TableInfo.Index> _indicesRemoteVisit = new LinkedHashSet<TableInfo.Index>();
        _indicesRemoteVisit.add(new TableInfo.Index("index_remote_visit_clientUuid", false, CollectionsKt.listOf("clientUuid"), CollectionsKt.listOf("ASC")));
        _indicesRemoteVisit.add(new TableInfo.Index("index_remote_visit_signOutCode", false, CollectionsKt.listOf("signOutCode"), CollectionsKt.listOf("ASC")));
        final TableInfo _infoRemoteVisit = new TableInfo("remote_visit", _columnsRemoteVisit, _foreignKeysRemoteVisit, _indicesRemoteVisit);
        final TableInfo _existingRemoteVisit = TableInfo.read(connection, "remote_visit");
        if (!_infoRemoteVisit.equals(_existingRemoteVisit)) {
          return new RoomOpenDelegate.ValidationResult(false, "remote_visit(com.quarolio.kiosk.data.local.RemoteVisit).\n"
                  + " Expected:\n" + _infoRemoteVisit + "\n"
                  + " Found:\n" + _existingRemoteVisit);
        }
        final Map<String, TableInfo.Column> _columnsOnsiteSnapshot = new LinkedHashMap<String, TableInfo.Column>();
        _columnsOnsiteSnapshot.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsOnsiteSnapshot.put("fetchedAt", new TableInfo.Column("fetchedAt", "INTEGER", true, 0, null, 1));
        final Set _foreignKeysOnsiteSnapshot = new LinkedHashSet();
        final Set<TableInfo.Index> _indicesOnsiteSnapshot = new LinkedHashSet<TableInfo.Index>();
        final TableInfo _infoOnsiteSnapshot = new TableInfo("onsite_snapshot", _columnsOnsiteSnapshot, _foreignKeysOnsiteSnapshot, _indicesOnsiteSnapshot);
        final TableInfo _existingOnsiteSnapshot = TableInfo.read(connection, "onsite_snapshot");
        if (!_infoOnsiteSnapshot.equals(_existingOnsiteSnapshot)) {
          return new RoomOpenDelegate.ValidationResult(false, "onsite_snapshot(com.quarolio.kiosk.data.local.OnSiteSnapshot).\n"
                  + " Expected:\n" + _infoOnsiteSnapshot + "\n"
                  + " Found:\n" + _existingOnsiteSnapshot);
        }
        // This line is reached only when all eight tables match their expected layouts.
        return new RoomOpenDelegate.ValidationResult(true, null);
      }
    };
    return _openDelegate;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // Both maps are empty: no shadow tables or views are registered, only the eight named tables.
    final Map<String, String> _shadowTablesMap = new LinkedHashMap<String, String>();
    final Map<String, Set<String>> _viewTables = new LinkedHashMap<String, Set<String>>();
    // Queries against a table left out of this list would still work, but observers would not be
    // told of its changes.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "visit_local", "outbox_event", "print_job_local", "quarantined_record", "config_cache", "cached_asset", "remote_visit", "onsite_snapshot");
  }

  @Override
  public void clearAllTables() {
    // The names mirror the eight created tables. room_master_table is not listed, so the stored
    // identity hash survives a clear.
    super.performClear(false, "visit_local", "outbox_event", "print_job_local", "quarantined_record", "config_cache", "cached_asset", "remote_visit", "onsite_snapshot");
  }

  @Override
  public Set<KClass<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecClasses() {
    // The set is empty because none of the three auto-migrations below is built with a spec
    // object.
    final Set<KClass<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new LinkedHashSet<KClass<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> createAutoMigrations(final Map<KClass<? extends AutoMigrationSpec>, ? extends AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    // The steps go from 1 to 2, 2 to 3 and 3 to 4. Room chains them by their start and end
    // versions, so a file at version 2 runs the second and third steps to reach 4.
    _autoMigrations.add(new KioskDatabase_AutoMigration_1_2_Impl());
    _autoMigrations.add(new KioskDatabase_AutoMigration_2_3_Impl());
    _autoMigrations.add(new KioskDatabase_AutoMigration_3_4_Impl());
    return _autoMigrations;
  }

  @Override
  public Map<KClass<?>, List<KClass<?>>> getRequiredTypeConverterClasses() {
    // Maps each DAO interface to the converter classes its implementation reports, so Room can
    // check that every required converter was supplied when the database is built.
    final Map<KClass<?>, List<KClass<?>>> _typeConvertersMap = new LinkedHashMap<KClass<?>, List<KClass<?>>>();
    _typeConvertersMap.put(Reflection.getOrCreateKotlinClass(VisitDao.class), VisitDao_Impl.Companion.getRequiredConverters());
    _typeConvertersMap.put(Reflection.getOrCreateKotlinClass(OutboxDao.class), OutboxDao_Impl.Companion.getRequiredConverters());
    _typeConvertersMap.put(Reflection.getOrCreateKotlinClass(PrintJobDao.class), PrintJobDao_Impl.Companion.getRequiredConverters());
    _typeConvertersMap.put(Reflection.getOrCreateKotlinClass(QuarantineDao.class), QuarantineDao_Impl.Companion.getRequiredConverters());
    _typeConvertersMap.put(Reflection.getOrCreateKotlinClass(ConfigCacheDao.class), ConfigCacheDao_Impl.Companion.getRequiredConverters());
    _typeConvertersMap.put(Reflection.getOrCreateKotlinClass(OnSiteDao.class), OnSiteDao_Impl.Companion.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public ConfigCacheDao config() {
    // getValue builds the DAO on the first call and returns the same object afterwards; the cast
    // is needed because the field is a raw Lazy.
    return (ConfigCacheDao) _configCacheDao.getValue();
  }

  @Override
  public OnSiteDao onSite() {
    return (OnSiteDao) _onSiteDao.getValue();
  }

  @Override
  public OutboxDao outbox() {
    return (OutboxDao) _outboxDao.getValue();
  }

  @Override
  public PrintJobDao printJobs() {
    return (PrintJobDao) _printJobDao.getValue();
  }

  @Override
  public QuarantineDao quarantine() {
    return (QuarantineDao) _quarantineDao.getValue();
  }

  @Override
  public VisitDao visits() {
    return (VisitDao) _visitDao.getValue();
  }

  // These static builders are called only from the Lazy lambdas in the constructor. Each one hands
  // this database to its new DAO.
  private static VisitDao_Impl buildVisitDao(final KioskDatabase_Impl _db) {
    return new VisitDao_Impl(_db);
  }

  private static OutboxDao_Impl buildOutboxDao(final KioskDatabase_Impl _db) {
    return new OutboxDao_Impl(_db);
  }

  private static PrintJobDao_Impl buildPrintJobDao(final KioskDatabase_Impl _db) {
    return new PrintJobDao_Impl(_db);
  }

  private static QuarantineDao_Impl buildQuarantineDao(final KioskDatabase_Impl _db) {
    return new QuarantineDao_Impl(_db);
  }

  private static ConfigCacheDao_Impl buildConfigCacheDao(final KioskDatabase_Impl _db) {
    return new ConfigCacheDao_Impl(_db);
  }

  private static OnSiteDao_Impl buildOnSiteDao(final KioskDatabase_Impl _db) {
    return new OnSiteDao_Impl(_db);
  }
}
