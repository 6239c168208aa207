/*
 * Room insert adapter for cached_asset rows. The INSERT OR REPLACE statement overwrites any row
 * with the same sha256, and bind fills the four placeholders from a CachedAsset in the order
 * sha256, contentType, size, fetchedAt.
 */
package com.quarolio.kiosk.data.local;

import androidx.room.EntityInsertAdapter;
import androidx.sqlite.SQLiteStatement;

public final class ConfigCacheDao_Impl$2 extends EntityInsertAdapter {
    public ConfigCacheDao_Impl$2() {
    }

    @Override // EntityInsertionAdapter
    public String createQuery() {
        return "INSERT OR REPLACE INTO `cached_asset` (`sha256`,`contentType`,`size`,`fetchedAt`) VALUES (?,?,?,?)";
    }

    public void bind(SQLiteStatement statement, CachedAsset cachedAsset) {
        statement.bindText(1, cachedAsset.getSha256());
        statement.bindText(2, cachedAsset.getContentType());
        statement.bindLong(3, cachedAsset.getSize());
        statement.bindLong(4, cachedAsset.getFetchedAt());
    }

    @Override // EntityInsertionAdapter
    public void bind(SQLiteStatement statement, Object entity) {
        bind(statement, (CachedAsset) entity);
    }
}
