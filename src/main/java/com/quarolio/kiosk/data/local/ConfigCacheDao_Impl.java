package com.quarolio.kiosk.data.local;

import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import unnamed.BindCallable;
import unnamed.Continuation;
import unnamed.ConverterType;
import unnamed.CoroutineSingletons;
import unnamed.DbUtil;
import unnamed.DefaultConstructorMarker;
import unnamed.EntityInsertionAdapter;
import unnamed.ParamCallable;
import unnamed.QueryCallable;
import unnamed.RoomConverters;
import unnamed.RoomHelpers;
import unnamed.SuspendingRoomDb;
import unnamed.Unit;

/**
 * Reads pass true,false to performSuspending and writes pass false,true. Each query prepares its
 * own statement and closes it.
 */
public final class ConfigCacheDao_Impl implements ConfigCacheDao {
    public static final Companion Companion;
    public static final int $stable;
    private final SuspendingRoomDb __db;
    private final EntityInsertionAdapter __insertAdapterOfConfigCache = new ConfigCacheDao_Impl$1();
    private final EntityInsertionAdapter __insertAdapterOfCachedAsset = new ConfigCacheDao_Impl$2();

    public ConfigCacheDao_Impl(SuspendingRoomDb db) {
        this.__db = db;
    }

    @Override
    public Object current(Continuation<? super ConfigCache> continuation) {
        return RoomHelpers.performSuspending(continuation, this.__db, true, false, new QueryCallable((byte) 14));
    }

    // Entry points used by the query callables; each passes its query's SQL on.
    public static ConfigCache runCurrent(SQLiteConnection connection) throws Exception {
        // Only the row with id 1 is read, so the cache holds one config. A save must use id 1 to
        // be seen here.
        return current$lambda$0("SELECT * FROM config_cache WHERE id = 1", connection);
    }

    private static final ConfigCache current$lambda$0(String sql, SQLiteConnection connection) throws Exception {
        SQLiteStatement statement = connection.prepare(sql);
        try {
            // Columns are found by name, so column order in the table does not matter.
            int idIndex = DbUtil.getColumnIndex(statement, "id");
            int configVersionIndex = DbUtil.getColumnIndex(statement, "configVersion");
            int jsonIndex = DbUtil.getColumnIndex(statement, "json");
            int fetchedAtIndex = DbUtil.getColumnIndex(statement, "fetchedAt");
            // Only the first row is read; an empty table yields null.
            return statement.step() ? new ConfigCache((int) statement.getLong(idIndex), statement.getText(configVersionIndex), statement.getText(jsonIndex), statement.getLong(fetchedAtIndex)) : null;
        } finally {
            // Closed in finally so the statement is released even when reading a column throws.
            statement.close();
        }
    }

    @Override
    public Object assets(Continuation<? super List<CachedAsset>> continuation) {
        return RoomHelpers.performSuspending(continuation, this.__db, true, false, new QueryCallable((byte) 13));
    }

    public static List runAssets(SQLiteConnection connection) throws Exception {
        return assets$lambda$0("SELECT * FROM cached_asset", connection);
    }

    private static final List assets$lambda$0(String sql, SQLiteConnection connection) throws Exception {
        SQLiteStatement statement = connection.prepare(sql);
        try {
            int sha256Index = DbUtil.getColumnIndex(statement, "sha256");
            int contentTypeIndex = DbUtil.getColumnIndex(statement, "contentType");
            int sizeIndex = DbUtil.getColumnIndex(statement, "size");
            int fetchedAtIndex = DbUtil.getColumnIndex(statement, "fetchedAt");
            // An empty table gives an empty list, not null.
            ArrayList list = new ArrayList();
            while (statement.step()) {
                list.add(new CachedAsset(statement.getText(sha256Index), statement.getText(contentTypeIndex), statement.getLong(sizeIndex), statement.getLong(fetchedAtIndex)));
            }
            return list;
        } finally {
            statement.close();
        }
    }

    @Override
    public Object save(ConfigCache configCache, Continuation<? super Unit> continuation) {
        Object result = RoomHelpers.performSuspending(continuation, this.__db, false, true, new BindCallable(this, configCache, (byte) 10));
        // Passes the suspension marker through while suspended; otherwise completes with Unit.
        return result == CoroutineSingletons.COROUTINE_SUSPENDED ? result : Unit.INSTANCE;
    }

    public static Unit runSave(ConfigCacheDao_Impl dao, ConfigCache configCache, SQLiteConnection connection) {
        return save$lambda$0(dao, configCache, connection);
    }

    private static final Unit save$lambda$0(ConfigCacheDao_Impl dao, ConfigCache configCache, SQLiteConnection connection) {
        // The insert is INSERT OR REPLACE, so saving with an existing id overwrites that row.
        dao.__insertAdapterOfConfigCache.insert(connection, configCache);
        return Unit.INSTANCE;
    }

    @Override
    public Object saveAsset(CachedAsset cachedAsset, Continuation<? super Unit> continuation) {
        Object result = RoomHelpers.performSuspending(continuation, this.__db, false, true, new BindCallable(this, cachedAsset, (byte) 9));
        return result == CoroutineSingletons.COROUTINE_SUSPENDED ? result : Unit.INSTANCE;
    }

    public static Unit runSaveAsset(ConfigCacheDao_Impl dao, CachedAsset cachedAsset, SQLiteConnection connection) {
        return saveAsset$lambda$0(dao, cachedAsset, connection);
    }

    private static final Unit saveAsset$lambda$0(ConfigCacheDao_Impl dao, CachedAsset cachedAsset, SQLiteConnection connection) {
        // Saving an asset whose sha256 is already cached replaces the earlier row.
        dao.__insertAdapterOfCachedAsset.insert(connection, cachedAsset);
        return Unit.INSTANCE;
    }

    @Override
    public Object deleteAsset(String sha256, Continuation<? super Unit> continuation) {
        Object result = RoomHelpers.performSuspending(continuation, this.__db, false, true, new ParamCallable(sha256, (byte) 0));
        return result == CoroutineSingletons.COROUTINE_SUSPENDED ? result : Unit.INSTANCE;
    }

    public static Unit runDeleteAsset(String sha256, SQLiteConnection connection) throws Exception {
        return deleteAsset$lambda$0("DELETE FROM cached_asset WHERE sha256 = ?", sha256, connection);
    }

    private static final Unit deleteAsset$lambda$0(String sql, String sha256, SQLiteConnection connection) throws Exception {
        SQLiteStatement statement = connection.prepare(sql);
        try {
            // The hash is bound as parameter 1 rather than placed in the SQL text.
            statement.bindText(1, sha256);
            // One step runs the delete; matching no rows is not an error.
            statement.step();
        } finally {
            statement.close();
        }
        return Unit.INSTANCE;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final List<ConverterType> getRequiredConverters() {
            return RoomConverters.converters;
        }

        private Companion() {
        }
    }

    static {
        Companion = new Companion(null);
        $stable = 8;
    }
}
