/*
 * Binds an OnSiteSnapshot's id and fetch time into an upsert on onsite_snapshot.
 */
package com.quarolio.kiosk.data.local;

import androidx.room.EntityInsertAdapter;
import androidx.sqlite.SQLiteStatement;

public final class OnSiteDao_Impl$2 extends EntityInsertAdapter {
    public void bind(SQLiteStatement statement, OnSiteSnapshot entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getFetchedAt());
    }

    @Override
    public String createQuery() {
        // Replace on conflict lets a later save with the same id overwrite fetchedAt instead of
        // failing.
        return "INSERT OR REPLACE INTO `onsite_snapshot` (`id`,`fetchedAt`) VALUES (?,?)";
    }

    @Override
    public void bind(SQLiteStatement statement, Object entity) {
        bind(statement, (OnSiteSnapshot) entity);
    }
}
