package com.quarolio.kiosk.data.local;

import androidx.sqlite.SQLiteStatement;

import unnamed.EntityInsertionAdapter;

public final class ConfigCacheDao_Impl$2 extends EntityInsertionAdapter {
    public ConfigCacheDao_Impl$2() {
    }

    @Override // unnamed.EntityInsertionAdapter
    public String createQuery() {
        // REPLACE makes the last save for a sha256 win instead of failing on the primary key.
        return "INSERT OR REPLACE INTO `cached_asset` (`sha256`,`contentType`,`size`,`fetchedAt`) VALUES (?,?,?,?)";
    }

    public void bind(SQLiteStatement statement, CachedAsset cachedAsset) {
        // Bind order must match the column list in createQuery: sha256, contentType, size,
        // fetchedAt.
        statement.bindText(1, cachedAsset.getSha256());
        statement.bindText(2, cachedAsset.getContentType());
        statement.bindLong(3, cachedAsset.getSize());
        statement.bindLong(4, cachedAsset.getFetchedAt());
    }

    @Override // unnamed.EntityInsertionAdapter
    public void bind(SQLiteStatement statement, Object entity) {
        bind(statement, (CachedAsset) entity);
    }
}
