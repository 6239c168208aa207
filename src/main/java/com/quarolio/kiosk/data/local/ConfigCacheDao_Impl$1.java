/*
 * Room insert adapter for config_cache rows. The INSERT OR REPLACE statement overwrites any row
 * with the same id, and bind fills the four placeholders from a ConfigCache in the order id,
 * configVersion, json, fetchedAt.
 */
package com.quarolio.kiosk.data.local;

import androidx.room.EntityInsertAdapter;
import androidx.sqlite.SQLiteStatement;

public final class ConfigCacheDao_Impl$1 extends EntityInsertAdapter {
    public ConfigCacheDao_Impl$1() {
    }

    @Override // EntityInsertionAdapter
    public String createQuery() {
        return "INSERT OR REPLACE INTO `config_cache` (`id`,`configVersion`,`json`,`fetchedAt`) VALUES (?,?,?,?)";
    }

    public void bind(SQLiteStatement statement, ConfigCache configCache) {
        statement.bindLong(1, configCache.getId());
        statement.bindText(2, configCache.getConfigVersion());
        statement.bindText(3, configCache.getJson());
        statement.bindLong(4, configCache.getFetchedAt());
    }

    @Override // EntityInsertionAdapter
    public void bind(SQLiteStatement statement, Object entity) {
        bind(statement, (ConfigCache) entity);
    }
}
