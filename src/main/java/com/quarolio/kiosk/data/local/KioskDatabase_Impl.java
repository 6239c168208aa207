package com.quarolio.kiosk.data.local;

import androidx.sqlite.SQLiteConnection;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.es1;
import unnamed.f83;
import unnamed.fp1;
import unnamed.gw2;
import unnamed.hs2;
import unnamed.hw2;
import unnamed.if3;
import unnamed.kf3;
import unnamed.lf3;
import unnamed.lm1;
import unnamed.t12;
import unnamed.te3;
import unnamed.y04;
import unnamed.zy3;

@SuppressWarnings({"unchecked", "deprecation"})
public final class KioskDatabase_Impl extends KioskDatabase {
  public static final int $stable = KioskDatabase.$stable;

  private final es1 _visitDao;

  private final es1 _outboxDao;

  private final es1 _printJobDao;

  private final es1 _quarantineDao;

  private final es1 _configCacheDao;

  private final es1 _onSiteDao;

  public KioskDatabase_Impl() {
    // Each DAO is created lazily on first access.
    this._visitDao = new te3(() -> buildVisitDao(this));
    this._outboxDao = new te3(() -> buildOutboxDao(this));
    this._printJobDao = new te3(() -> buildPrintJobDao(this));
    this._quarantineDao = new te3(() -> buildQuarantineDao(this));
    this._configCacheDao = new te3(() -> buildConfigCacheDao(this));
    this._onSiteDao = new te3(() -> buildOnSiteDao(this));
  }

  @Override
  public hw2 createOpenDelegate() {
    // The first string is the schema identity hash that createAllTables writes into
    // room_master_table; the two copies must stay identical. The 4 lines up with the
    // auto-migration chain, which ends at 3 to 4.
    final hw2 _openDelegate = new hw2(4, "471cedf3d05d72dbab9b46ff1d1e4116", "a71950e702811e53b3db28d4abc1438f") {
      @Override
      public void createAllTables(final SQLiteConnection connection) {
        // Visits are keyed by clientUuid, and signOutCode is NOT NULL. Every local visit needs a
        // sign-out code before it can be inserted.
        y04.n("CREATE TABLE IF NOT EXISTS `visit_local` (`clientUuid` TEXT NOT NULL, `serverVisitId` TEXT, `visitorName` TEXT NOT NULL, `visitorCompany` TEXT, `visitorEmail` TEXT, `visitorPhone` TEXT, `visitorVehicle` TEXT, `reason` TEXT, `staffId` TEXT, `departmentId` TEXT, `answersJson` TEXT NOT NULL, `photoPath` TEXT, `signOutCode` TEXT NOT NULL, `signedInAt` INTEGER NOT NULL, `signedOutAt` INTEGER, `syncState` TEXT NOT NULL, PRIMARY KEY(`clientUuid`))", connection);
        y04.n("CREATE INDEX IF NOT EXISTS `index_visit_local_signedOutAt` ON `visit_local` (`signedOutAt`)", connection);
        y04.n("CREATE INDEX IF NOT EXISTS `index_visit_local_signOutCode` ON `visit_local` (`signOutCode`)", connection);
        y04.n("CREATE TABLE IF NOT EXISTS `outbox_event` (`eventId` TEXT NOT NULL, `clientUuid` TEXT NOT NULL, `type` TEXT NOT NULL, `payloadJson` TEXT NOT NULL, `occurredAt` INTEGER NOT NULL, `status` TEXT NOT NULL, `attempts` INTEGER NOT NULL, `nextAttemptAt` INTEGER NOT NULL, `lastError` TEXT, PRIMARY KEY(`eventId`))", connection);
        // Status comes first, so this index serves lookups by status with a range or sort on
        // nextAttemptAt. It does not help a query on nextAttemptAt alone.
        y04.n("CREATE INDEX IF NOT EXISTS `index_outbox_event_status_nextAttemptAt` ON `outbox_event` (`status`, `nextAttemptAt`)", connection);
        y04.n("CREATE INDEX IF NOT EXISTS `index_outbox_event_clientUuid` ON `outbox_event` (`clientUuid`)", connection);
        y04.n("CREATE TABLE IF NOT EXISTS `print_job_local` (`id` TEXT NOT NULL, `clientUuid` TEXT NOT NULL, `printerId` TEXT NOT NULL, `printerAddress` TEXT NOT NULL, `templateId` TEXT NOT NULL, `status` TEXT NOT NULL, `attempts` INTEGER NOT NULL, `nextAttemptAt` INTEGER NOT NULL, `lastError` TEXT, `source` TEXT NOT NULL, PRIMARY KEY(`id`))", connection);
        // The leading printerId lets a per-printer lookup narrow by status and then by
        // nextAttemptAt. A query without printerId cannot use this index for the other two
        // columns.
        y04.n("CREATE INDEX IF NOT EXISTS `index_print_job_local_printerId_status_nextAttemptAt` ON `print_job_local` (`printerId`, `status`, `nextAttemptAt`)", connection);
        y04.n("CREATE INDEX IF NOT EXISTS `index_print_job_local_clientUuid` ON `print_job_local` (`clientUuid`)", connection);
        // AUTOINCREMENT means an id is never handed out again, even after its row is deleted.
        // SQLite keeps the high-water mark in sqlite_sequence.
        y04.n("CREATE TABLE IF NOT EXISTS `quarantined_record` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `source` TEXT NOT NULL, `raw` TEXT NOT NULL, `reason` TEXT NOT NULL, `createdAt` INTEGER NOT NULL)", connection);
        // The id is an INTEGER primary key without AUTOINCREMENT, so the caller picks it. Writing
        // again with the same id conflicts instead of adding a row.
        y04.n("CREATE TABLE IF NOT EXISTS `config_cache` (`id` INTEGER NOT NULL, `configVersion` TEXT NOT NULL, `json` TEXT NOT NULL, `fetchedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))", connection);
        // The content hash is the key, so storing the same hash twice hits the primary-key
        // conflict instead of adding a second row.
        y04.n("CREATE TABLE IF NOT EXISTS `cached_asset` (`sha256` TEXT NOT NULL, `contentType` TEXT NOT NULL, `size` INTEGER NOT NULL, `fetchedAt` INTEGER NOT NULL, PRIMARY KEY(`sha256`))", connection);
        // Unlike visit_local, clientUuid and signOutCode may be null here, so code looking up a
        // remote visit by either column has to allow for rows without them.
        y04.n("CREATE TABLE IF NOT EXISTS `remote_visit` (`visitId` TEXT NOT NULL, `clientUuid` TEXT, `visitorName` TEXT NOT NULL, `visitorCompany` TEXT, `visitorEmail` TEXT, `visitorPhone` TEXT, `signOutCode` TEXT, `signedInAt` INTEGER NOT NULL, `staffName` TEXT, `signedOutAt` INTEGER, PRIMARY KEY(`visitId`))", connection);
        y04.n("CREATE INDEX IF NOT EXISTS `index_remote_visit_clientUuid` ON `remote_visit` (`clientUuid`)", connection);
        y04.n("CREATE INDEX IF NOT EXISTS `index_remote_visit_signOutCode` ON `remote_visit` (`signOutCode`)", connection);
        // Only an id and a fetch time are stored; the snapshot has no other columns here.
        y04.n("CREATE TABLE IF NOT EXISTS `onsite_snapshot` (`id` INTEGER NOT NULL, `fetchedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))", connection);
        // This table holds the identity row. It is absent from the drop, invalidation and clear
        // lists, so that row survives those paths.
        y04.n("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)", connection);
        // INSERT OR REPLACE keeps a single identity row even when this runs against a file that
        // already has one. The hash here must equal the first string given to the open delegate.
        y04.n("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '471cedf3d05d72dbab9b46ff1d1e4116')", connection);
      }

      @Override
      public void dropAllTables(final SQLiteConnection connection) {
        // Every table created above is dropped here except room_master_table. A new table has to
        // be added here too, and to the validation, the invalidation tracker and clearAllTables.
        y04.n("DROP TABLE IF EXISTS `visit_local`", connection);
        y04.n("DROP TABLE IF EXISTS `outbox_event`", connection);
        y04.n("DROP TABLE IF EXISTS `print_job_local`", connection);
        y04.n("DROP TABLE IF EXISTS `quarantined_record`", connection);
        y04.n("DROP TABLE IF EXISTS `config_cache`", connection);
        y04.n("DROP TABLE IF EXISTS `cached_asset`", connection);
        y04.n("DROP TABLE IF EXISTS `remote_visit`", connection);
        y04.n("DROP TABLE IF EXISTS `onsite_snapshot`", connection);
      }

      @Override
      public void onCreate(final SQLiteConnection connection) {
      }

      @Override
      public void onOpen(final SQLiteConnection connection) {
        // Runs on every open, not only after creation, so the invalidation tracker is ready for
        // each connection.
        internalInitInvalidationTracker(connection);
      }

      @Override
      public void onPreMigrate(final SQLiteConnection connection) {
        zy3.m(connection);
      }

      @Override
      public void onPostMigrate(final SQLiteConnection connection) {
      }

      // Compares each expected table with the one found in the database.
      @Override
      public gw2 onValidateSchema(final SQLiteConnection connection) {
        final Map<String, if3> _columnsVisitLocal = new LinkedHashMap<String, if3>();
        // The third argument is true exactly where the CREATE statement says NOT NULL. The fourth
        // is 1 only on the primary-key column. Changing a column in one place but not the other
        // makes validation fail on every open.
        _columnsVisitLocal.put("clientUuid", new if3("clientUuid", "TEXT", true, 1, null, 1));
        _columnsVisitLocal.put("serverVisitId", new if3("serverVisitId", "TEXT", false, 0, null, 1));
        _columnsVisitLocal.put("visitorName", new if3("visitorName", "TEXT", true, 0, null, 1));
        _columnsVisitLocal.put("visitorCompany", new if3("visitorCompany", "TEXT", false, 0, null, 1));
        _columnsVisitLocal.put("visitorEmail", new if3("visitorEmail", "TEXT", false, 0, null, 1));
        _columnsVisitLocal.put("visitorPhone", new if3("visitorPhone", "TEXT", false, 0, null, 1));
        _columnsVisitLocal.put("visitorVehicle", new if3("visitorVehicle", "TEXT", false, 0, null, 1));
        _columnsVisitLocal.put("reason", new if3("reason", "TEXT", false, 0, null, 1));
        _columnsVisitLocal.put("staffId", new if3("staffId", "TEXT", false, 0, null, 1));
        _columnsVisitLocal.put("departmentId", new if3("departmentId", "TEXT", false, 0, null, 1));
        _columnsVisitLocal.put("answersJson", new if3("answersJson", "TEXT", true, 0, null, 1));
        _columnsVisitLocal.put("photoPath", new if3("photoPath", "TEXT", false, 0, null, 1));
        _columnsVisitLocal.put("signOutCode", new if3("signOutCode", "TEXT", true, 0, null, 1));
        _columnsVisitLocal.put("signedInAt", new if3("signedInAt", "INTEGER", true, 0, null, 1));
        _columnsVisitLocal.put("signedOutAt", new if3("signedOutAt", "INTEGER", false, 0, null, 1));
        _columnsVisitLocal.put("syncState", new if3("syncState", "TEXT", true, 0, null, 1));
        // Left empty because no table declares a FOREIGN KEY.
        final Set _foreignKeysVisitLocal = new LinkedHashSet();
        final Set<kf3> _indicesVisitLocal = new LinkedHashSet<kf3>();
        // The false pairs with CREATE INDEX having no UNIQUE. Index names and columns must match
        // the CREATE INDEX statements exactly.
        _indicesVisitLocal.add(new kf3("index_visit_local_signedOutAt", false, y04.D("signedOutAt"), y04.D("ASC")));
        _indicesVisitLocal.add(new kf3("index_visit_local_signOutCode", false, y04.D("signOutCode"), y04.D("ASC")));
        final lf3 _infoVisitLocal = new lf3("visit_local", _columnsVisitLocal, _foreignKeysVisitLocal, _indicesVisitLocal);
        final lf3 _existingVisitLocal = f83.f("visit_local", connection);
        // The check stops at the first table that differs, so a failure reports only that table
        // even if later ones also differ.
        if (!_infoVisitLocal.equals(_existingVisitLocal)) {
          // The message names the entity class and prints both the expected and the found table
          // description, so a mismatch can be traced to one class.
          return new gw2(false, "visit_local(com.quarolio.kiosk.data.local.VisitLocal).\n"
                  + " Expected:\n" + _infoVisitLocal + "\n"
                  + " Found:\n" + _existingVisitLocal);
        }
        final Map<String, if3> _columnsOutboxEvent = new LinkedHashMap<String, if3>();
        _columnsOutboxEvent.put("eventId", new if3("eventId", "TEXT", true, 1, null, 1));
        _columnsOutboxEvent.put("clientUuid", new if3("clientUuid", "TEXT", true, 0, null, 1));
        _columnsOutboxEvent.put("type", new if3("type", "TEXT", true, 0, null, 1));
        _columnsOutboxEvent.put("payloadJson", new if3("payloadJson", "TEXT", true, 0, null, 1));
        _columnsOutboxEvent.put("occurredAt", new if3("occurredAt", "INTEGER", true, 0, null, 1));
        _columnsOutboxEvent.put("status", new if3("status", "TEXT", true, 0, null, 1));
        _columnsOutboxEvent.put("attempts", new if3("attempts", "INTEGER", true, 0, null, 1));
        _columnsOutboxEvent.put("nextAttemptAt", new if3("nextAttemptAt", "INTEGER", true, 0, null, 1));
        _columnsOutboxEvent.put("lastError", new if3("lastError", "TEXT", false, 0, null, 1));
        final Set _foreignKeysOutboxEvent = new LinkedHashSet();
        final Set<kf3> _indicesOutboxEvent = new LinkedHashSet<kf3>();
        // Column order here must match the CREATE INDEX order (status, then nextAttemptAt). The
        // same columns in another order count as a different index.
        _indicesOutboxEvent.add(new kf3("index_outbox_event_status_nextAttemptAt", false, y04.E(new String[]{"status", "nextAttemptAt"}), y04.E(new String[]{"ASC", "ASC"})));
        _indicesOutboxEvent.add(new kf3("index_outbox_event_clientUuid", false, y04.D("clientUuid"), y04.D("ASC")));
        final lf3 _infoOutboxEvent = new lf3("outbox_event", _columnsOutboxEvent, _foreignKeysOutboxEvent, _indicesOutboxEvent);
        final lf3 _existingOutboxEvent = f83.f("outbox_event", connection);
        if (!_infoOutboxEvent.equals(_existingOutboxEvent)) {
          return new gw2(false, "outbox_event(com.quarolio.kiosk.data.local.OutboxEvent).\n"
                  + " Expected:\n" + _infoOutboxEvent + "\n"
                  + " Found:\n" + _existingOutboxEvent);
        }
        final Map<String, if3> _columnsPrintJobLocal = new LinkedHashMap<String, if3>();
        _columnsPrintJobLocal.put("id", new if3("id", "TEXT", true, 1, null, 1));
        _columnsPrintJobLocal.put("clientUuid", new if3("clientUuid", "TEXT", true, 0, null, 1));
        _columnsPrintJobLocal.put("printerId", new if3("printerId", "TEXT", true, 0, null, 1));
        _columnsPrintJobLocal.put("printerAddress", new if3("printerAddress", "TEXT", true, 0, null, 1));
        _columnsPrintJobLocal.put("templateId", new if3("templateId", "TEXT", true, 0, null, 1));
        _columnsPrintJobLocal.put("status", new if3("status", "TEXT", true, 0, null, 1));
        _columnsPrintJobLocal.put("attempts", new if3("attempts", "INTEGER", true, 0, null, 1));
        _columnsPrintJobLocal.put("nextAttemptAt", new if3("nextAttemptAt", "INTEGER", true, 0, null, 1));
        _columnsPrintJobLocal.put("lastError", new if3("lastError", "TEXT", false, 0, null, 1));
        _columnsPrintJobLocal.put("source", new if3("source", "TEXT", true, 0, null, 1));
        final Set _foreignKeysPrintJobLocal = new LinkedHashSet();
        final Set<kf3> _indicesPrintJobLocal = new LinkedHashSet<kf3>();
        _indicesPrintJobLocal.add(new kf3("index_print_job_local_printerId_status_nextAttemptAt", false, y04.E(new String[]{"printerId", "status", "nextAttemptAt"}), y04.E(new String[]{"ASC", "ASC", "ASC"})));
        _indicesPrintJobLocal.add(new kf3("index_print_job_local_clientUuid", false, y04.D("clientUuid"), y04.D("ASC")));
        final lf3 _infoPrintJobLocal = new lf3("print_job_local", _columnsPrintJobLocal, _foreignKeysPrintJobLocal, _indicesPrintJobLocal);
        final lf3 _existingPrintJobLocal = f83.f("print_job_local", connection);
        if (!_infoPrintJobLocal.equals(_existingPrintJobLocal)) {
          return new gw2(false, "print_job_local(com.quarolio.kiosk.data.local.PrintJobLocal).\n"
                  + " Expected:\n" + _infoPrintJobLocal + "\n"
                  + " Found:\n" + _existingPrintJobLocal);
        }
        final Map<String, if3> _columnsQuarantinedRecord = new LinkedHashMap<String, if3>();
        _columnsQuarantinedRecord.put("id", new if3("id", "INTEGER", true, 1, null, 1));
        _columnsQuarantinedRecord.put("source", new if3("source", "TEXT", true, 0, null, 1));
        _columnsQuarantinedRecord.put("raw", new if3("raw", "TEXT", true, 0, null, 1));
        _columnsQuarantinedRecord.put("reason", new if3("reason", "TEXT", true, 0, null, 1));
        _columnsQuarantinedRecord.put("createdAt", new if3("createdAt", "INTEGER", true, 0, null, 1));
        final Set _foreignKeysQuarantinedRecord = new LinkedHashSet();
        final Set<kf3> _indicesQuarantinedRecord = new LinkedHashSet<kf3>();
        final lf3 _infoQuarantinedRecord = new lf3("quarantined_record", _columnsQuarantinedRecord, _foreignKeysQuarantinedRecord, _indicesQuarantinedRecord);
        final lf3 _existingQuarantinedRecord = f83.f("quarantined_record", connection);
        if (!_infoQuarantinedRecord.equals(_existingQuarantinedRecord)) {
          return new gw2(false, "quarantined_record(com.quarolio.kiosk.data.local.QuarantinedRecord).\n"
                  + " Expected:\n" + _infoQuarantinedRecord + "\n"
                  + " Found:\n" + _existingQuarantinedRecord);
        }
        final Map<String, if3> _columnsConfigCache = new LinkedHashMap<String, if3>();
        _columnsConfigCache.put("id", new if3("id", "INTEGER", true, 1, null, 1));
        _columnsConfigCache.put("configVersion", new if3("configVersion", "TEXT", true, 0, null, 1));
        _columnsConfigCache.put("json", new if3("json", "TEXT", true, 0, null, 1));
        _columnsConfigCache.put("fetchedAt", new if3("fetchedAt", "INTEGER", true, 0, null, 1));
        final Set _foreignKeysConfigCache = new LinkedHashSet();
        final Set<kf3> _indicesConfigCache = new LinkedHashSet<kf3>();
        final lf3 _infoConfigCache = new lf3("config_cache", _columnsConfigCache, _foreignKeysConfigCache, _indicesConfigCache);
        final lf3 _existingConfigCache = f83.f("config_cache", connection);
        if (!_infoConfigCache.equals(_existingConfigCache)) {
          return new gw2(false, "config_cache(com.quarolio.kiosk.data.local.ConfigCache).\n"
                  + " Expected:\n" + _infoConfigCache + "\n"
                  + " Found:\n" + _existingConfigCache);
        }
        final Map<String, if3> _columnsCachedAsset = new LinkedHashMap<String, if3>();
        _columnsCachedAsset.put("sha256", new if3("sha256", "TEXT", true, 1, null, 1));
        _columnsCachedAsset.put("contentType", new if3("contentType", "TEXT", true, 0, null, 1));
        _columnsCachedAsset.put("size", new if3("size", "INTEGER", true, 0, null, 1));
        _columnsCachedAsset.put("fetchedAt", new if3("fetchedAt", "INTEGER", true, 0, null, 1));
        final Set _foreignKeysCachedAsset = new LinkedHashSet();
        final Set<kf3> _indicesCachedAsset = new LinkedHashSet<kf3>();
        final lf3 _infoCachedAsset = new lf3("cached_asset", _columnsCachedAsset, _foreignKeysCachedAsset, _indicesCachedAsset);
        final lf3 _existingCachedAsset = f83.f("cached_asset", connection);
        if (!_infoCachedAsset.equals(_existingCachedAsset)) {
          return new gw2(false, "cached_asset(com.quarolio.kiosk.data.local.CachedAsset).\n"
                  + " Expected:\n" + _infoCachedAsset + "\n"
                  + " Found:\n" + _existingCachedAsset);
        }
        final Map<String, if3> _columnsRemoteVisit = new LinkedHashMap<String, if3>();
        _columnsRemoteVisit.put("visitId", new if3("visitId", "TEXT", true, 1, null, 1));
        _columnsRemoteVisit.put("clientUuid", new if3("clientUuid", "TEXT", false, 0, null, 1));
        _columnsRemoteVisit.put("visitorName", new if3("visitorName", "TEXT", true, 0, null, 1));
        _columnsRemoteVisit.put("visitorCompany", new if3("visitorCompany", "TEXT", false, 0, null, 1));
        _columnsRemoteVisit.put("visitorEmail", new if3("visitorEmail", "TEXT", false, 0, null, 1));
        _columnsRemoteVisit.put("visitorPhone", new if3("visitorPhone", "TEXT", false, 0, null, 1));
        _columnsRemoteVisit.put("signOutCode", new if3("signOutCode", "TEXT", false, 0, null, 1));
        _columnsRemoteVisit.put("signedInAt", new if3("signedInAt", "INTEGER", true, 0, null, 1));
        _columnsRemoteVisit.put("staffName", new if3("staffName", "TEXT", false, 0, null, 1));
        _columnsRemoteVisit.put("signedOutAt", new if3("signedOutAt", "INTEGER", false, 0, null, 1));
        final Set _foreignKeysRemoteVisit = new LinkedHashSet();
        final Set<kf3> _indicesRemoteVisit = new LinkedHashSet<kf3>();
        _indicesRemoteVisit.add(new kf3("index_remote_visit_clientUuid", false, y04.D("clientUuid"), y04.D("ASC")));
        _indicesRemoteVisit.add(new kf3("index_remote_visit_signOutCode", false, y04.D("signOutCode"), y04.D("ASC")));
        final lf3 _infoRemoteVisit = new lf3("remote_visit", _columnsRemoteVisit, _foreignKeysRemoteVisit, _indicesRemoteVisit);
        final lf3 _existingRemoteVisit = f83.f("remote_visit", connection);
        if (!_infoRemoteVisit.equals(_existingRemoteVisit)) {
          return new gw2(false, "remote_visit(com.quarolio.kiosk.data.local.RemoteVisit).\n"
                  + " Expected:\n" + _infoRemoteVisit + "\n"
                  + " Found:\n" + _existingRemoteVisit);
        }
        final Map<String, if3> _columnsOnsiteSnapshot = new LinkedHashMap<String, if3>();
        _columnsOnsiteSnapshot.put("id", new if3("id", "INTEGER", true, 1, null, 1));
        _columnsOnsiteSnapshot.put("fetchedAt", new if3("fetchedAt", "INTEGER", true, 0, null, 1));
        final Set _foreignKeysOnsiteSnapshot = new LinkedHashSet();
        final Set<kf3> _indicesOnsiteSnapshot = new LinkedHashSet<kf3>();
        final lf3 _infoOnsiteSnapshot = new lf3("onsite_snapshot", _columnsOnsiteSnapshot, _foreignKeysOnsiteSnapshot, _indicesOnsiteSnapshot);
        final lf3 _existingOnsiteSnapshot = f83.f("onsite_snapshot", connection);
        if (!_infoOnsiteSnapshot.equals(_existingOnsiteSnapshot)) {
          return new gw2(false, "onsite_snapshot(com.quarolio.kiosk.data.local.OnSiteSnapshot).\n"
                  + " Expected:\n" + _infoOnsiteSnapshot + "\n"
                  + " Found:\n" + _existingOnsiteSnapshot);
        }
        // Reached only when all eight tables match.
        return new gw2(true, null);
      }
    };
    return _openDelegate;
  }

  @Override
  public lm1 createInvalidationTracker() {
    // Both maps are empty because this schema has no shadow tables and no views.
    final Map<String, String> _shadowTablesMap = new LinkedHashMap<String, String>();
    final Map<String, Set<String>> _viewTables = new LinkedHashMap<String, Set<String>>();
    // The names match the eight tables in createAllTables. A table missing here would never report
    // changes to observers.
    return new lm1(this, _shadowTablesMap, _viewTables, "visit_local", "outbox_event", "print_job_local", "quarantined_record", "config_cache", "cached_asset", "remote_visit", "onsite_snapshot");
  }

  @Override
  public void clearAllTables() {
    // The list must match the tables in createAllTables. No table declares a foreign key, so the
    // order of deletion does not matter.
    super.performClear(false, "visit_local", "outbox_event", "print_job_local", "quarantined_record", "config_cache", "cached_asset", "remote_visit", "onsite_snapshot");
  }

  @Override
  public Set<fp1> getRequiredAutoMigrationSpecClasses() {
    // Empty because none of the auto-migrations listed below needs a spec class.
    final Set<fp1> _autoMigrationSpecsSet = new LinkedHashSet<fp1>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<t12> createAutoMigrations(final Map<fp1, Object> autoMigrationSpecs) {
    // Steps must form an unbroken chain from 1 up to the schema version 4. Raising the version
    // without adding the next step leaves no path for an older file.
    final List<t12> _autoMigrations = new ArrayList<t12>();
    _autoMigrations.add(new KioskDatabase_AutoMigration_1_2_Impl());
    _autoMigrations.add(new KioskDatabase_AutoMigration_2_3_Impl());
    _autoMigrations.add(new KioskDatabase_AutoMigration_3_4_Impl());
    return _autoMigrations;
  }

  @Override
  public Map<fp1, List<fp1>> getRequiredTypeConverterClasses() {
    final Map<fp1, List<fp1>> _typeConvertersMap = new LinkedHashMap<fp1, List<fp1>>();
    // One entry for each DAO exposed by this database. A new DAO needs its own line here.
    _typeConvertersMap.put(hs2.a(VisitDao.class), VisitDao_Impl.Companion.getRequiredConverters());
    _typeConvertersMap.put(hs2.a(OutboxDao.class), OutboxDao_Impl.Companion.getRequiredConverters());
    _typeConvertersMap.put(hs2.a(PrintJobDao.class), PrintJobDao_Impl.Companion.getRequiredConverters());
    _typeConvertersMap.put(hs2.a(QuarantineDao.class), QuarantineDao_Impl.Companion.getRequiredConverters());
    _typeConvertersMap.put(hs2.a(ConfigCacheDao.class), ConfigCacheDao_Impl.Companion.getRequiredConverters());
    _typeConvertersMap.put(hs2.a(OnSiteDao.class), OnSiteDao_Impl.Companion.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public ConfigCacheDao config() {
    // The first call builds the DAO through buildConfigCacheDao; later calls return that same
    // instance.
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

  // Static, so the only link to the database is the argument. The constructor passes this through
  // a lambda, which runs only once the constructor has finished.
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
