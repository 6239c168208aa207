/*
 * Implements ConfigCacheDao on a RoomDatabase by handing DBUtil.performSuspending a block that
 * runs on a SQLiteConnection. The two queries run read-only and outside a transaction, while the
 * three changes run writable and inside one. The queries prepare and close their own statements.
 * Saves go through the two insert adapters held as fields, which turn each save into an
 * insert-or-replace. Each write returns Unit once it has finished, or the suspension marker when
 * the coroutine suspends.
 */
package com.quarolio.kiosk.data.local;

import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.reflect.KClass;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class ConfigCacheDao_Impl implements ConfigCacheDao {
    public static final Companion Companion;
    public static final int $stable;
    private final RoomDatabase __db;
    /**
     * Each adapter is created once per DAO and reused for every save.
     */
    private final EntityInsertAdapter __insertAdapterOfConfigCache = new ConfigCacheDao_Impl$1();
    private final EntityInsertAdapter __insertAdapterOfCachedAsset = new ConfigCacheDao_Impl$2();

    public ConfigCacheDao_Impl(RoomDatabase db) {
        this.__db = db;
    }

    @Override
    public Object current(Continuation<? super ConfigCache> continuation) {
        // The arguments true, false mean read-only and not in a transaction.
        return DBUtil.performSuspending(this.__db, true, false, ConfigCacheDao_Impl::runCurrent, continuation);
    }

    // Entry points used by the query callables; each passes its query's SQL on.
    public static ConfigCache runCurrent(SQLiteConnection connection) {
        // The config row is fixed at id 1, so at most one cached config is ever read back.
        return current$lambda$0("SELECT * FROM config_cache WHERE id = 1", connection);
    }

    private static final ConfigCache current$lambda$0(String sql, SQLiteConnection connection) {
        SQLiteStatement statement = connection.prepare(sql);
        try {
            // Each column is found by name and any missing column throws, so the column order of
            // SELECT * does not matter.
            int idIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "id");
            int configVersionIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "configVersion");
            int jsonIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "json");
            int fetchedAtIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "fetchedAt");
            // Only the first row is read, and an empty table gives null. The id is stored as a
            // long and narrowed to int here.
            return statement.step() ? new ConfigCache((int) statement.getLong(idIndex), statement.getText(configVersionIndex), statement.getText(jsonIndex), statement.getLong(fetchedAtIndex)) : null;
        } finally {
            // The statement is closed even when a column lookup or step throws.
            statement.close();
        }
    }

    @Override
    public Object assets(Continuation<? super List<CachedAsset>> continuation) {
        return DBUtil.performSuspending(this.__db, true, false, ConfigCacheDao_Impl::runAssets, continuation);
    }

    public static List<CachedAsset> runAssets(SQLiteConnection connection) {
        return assets$lambda$0("SELECT * FROM cached_asset", connection);
    }

    private static final List assets$lambda$0(String sql, SQLiteConnection connection) {
        SQLiteStatement statement = connection.prepare(sql);
        try {
            int sha256Index = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "sha256");
            int contentTypeIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "contentType");
            int sizeIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "size");
            int fetchedAtIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "fetchedAt");
            // An empty table yields an empty list, never null.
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
        // The arguments false, true mean writable and run inside a transaction.
        Object result = DBUtil.performSuspending(this.__db, false, true, connection -> runSave(this, configCache, connection), continuation);
        // The suspension marker is passed through unchanged; any other result is replaced by Unit.
        return result == CoroutineSingletons.COROUTINE_SUSPENDED ? result : Unit.INSTANCE;
    }

    public static Unit runSave(ConfigCacheDao_Impl dao, ConfigCache configCache, SQLiteConnection connection) {
        return save$lambda$0(dao, configCache, connection);
    }

    private static final Unit save$lambda$0(ConfigCacheDao_Impl dao, ConfigCache configCache, SQLiteConnection connection) {
        // Because of INSERT OR REPLACE, saving a ConfigCache with an existing id overwrites that
        // row instead of failing.
        dao.__insertAdapterOfConfigCache.insert(connection, configCache);
        return Unit.INSTANCE;
    }

    @Override
    public Object saveAsset(CachedAsset cachedAsset, Continuation<? super Unit> continuation) {
        Object result = DBUtil.performSuspending(this.__db, false, true, connection -> runSaveAsset(this, cachedAsset, connection), continuation);
        return result == CoroutineSingletons.COROUTINE_SUSPENDED ? result : Unit.INSTANCE;
    }

    public static Unit runSaveAsset(ConfigCacheDao_Impl dao, CachedAsset cachedAsset, SQLiteConnection connection) {
        return saveAsset$lambda$0(dao, cachedAsset, connection);
    }

    private static final Unit saveAsset$lambda$0(ConfigCacheDao_Impl dao, CachedAsset cachedAsset, SQLiteConnection connection) {
        // Saving an asset whose sha256 is already stored replaces that row.
        dao.__insertAdapterOfCachedAsset.insert(connection, cachedAsset);
        return Unit.INSTANCE;
    }

    @Override
    public Object deleteAsset(String sha256, Continuation<? super Unit> continuation) {
        Object result = DBUtil.performSuspending(this.__db, false, true, connection -> runDeleteAsset(sha256, connection), continuation);
        return result == CoroutineSingletons.COROUTINE_SUSPENDED ? result : Unit.INSTANCE;
    }

    public static Unit runDeleteAsset(String sha256, SQLiteConnection connection) {
        return deleteAsset$lambda$0("DELETE FROM cached_asset WHERE sha256 = ?", sha256, connection);
    }

    private static final Unit deleteAsset$lambda$0(String sql, String sha256, SQLiteConnection connection) {
        SQLiteStatement statement = connection.prepare(sql);
        try {
            // Binds the hash to the single placeholder. A hash with no matching row deletes
            // nothing and does not throw.
            statement.bindText(1, sha256);
            // A single step runs the DELETE, which returns no rows.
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

        public final List<KClass<?>> getRequiredConverters() {
            // No type converters are needed, because both entities bind only text and integer
            // columns.
            return CollectionsKt.emptyList();
        }

        private Companion() {
        }
    }

    static {
        Companion = new Companion(null);
        $stable = 8;
    }
}
