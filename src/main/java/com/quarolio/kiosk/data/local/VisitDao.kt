/*
 * Room queries over the visits table, where a null signedOutAt marks a visitor still on site.
 * Sign-in lookup, sign-out, the live list and code checks rest on that rule, and eviction only
 * touches signed-out rows.
 */
package com.quarolio.kiosk.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface VisitDao {

    /**
     * Returns a count, where 0 means no visit has that id.
     */
    @Query("SELECT COUNT(*) FROM visits WHERE visitId = :visitId")
    suspend fun exists(visitId: String): Int

    @Query("SELECT * FROM visits WHERE visitId = :visitId LIMIT 1")
    suspend fun get(visitId: String): VisitLocal?

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insert(visit: VisitLocal)

    /**
     * There is no ORDER BY, so if several open visits share the code, any one of them may be
     * returned.
     */
    @Query("""
        SELECT * FROM visits 
        WHERE signOutCode = :code AND signedOutAt IS NULL
        LIMIT 1
    """)
    suspend fun findSignedInByCode(code: String): VisitLocal?

    @Query("""
        UPDATE visits 
        SET signedOutAt = :signedOutAt
        WHERE visitId = :visitId
    """)
    /**
     * Returns the number of rows changed, which is 0 when no visit has that id.
     */
    suspend fun markSignedOut(
        visitId: String,
        signedOutAt: Long
    ): Int

    @Query("""
        UPDATE visits 
        SET syncState = :state
        WHERE visitId = :visitId
    """)
    suspend fun setSyncState(
        visitId: String,
        state: VisitSyncState
    )

    @Query("""
        SELECT * FROM visits 
        WHERE signedOutAt IS NULL
    """)
    suspend fun signedIn(): List<VisitLocal>

    // Eviction helpers
    @Query("""
        SELECT visitId FROM visits
        WHERE signedOutAt IS NOT NULL AND signedOutAt < :cutoff
        LIMIT :limit
    """)
    /**
     * Returns at most limit ids older than cutoff, to pass to delete; call it repeatedly until the
     * list is empty.
     */
    suspend fun expired(cutoff: Long, limit: Int): List<String>

    @Query("DELETE FROM visits WHERE visitId IN (:visitIds)")
    suspend fun delete(visitIds: List<String>)

    @Query("""
        SELECT * FROM visits
        WHERE serverId = :serverId
        LIMIT 1
    """)
    suspend fun getByServerId(serverId: String): VisitLocal?

    @Query("""
        SELECT COUNT(*) FROM visits
        WHERE signOutCode = :code
          AND signedOutAt IS NULL
    """)
    suspend fun countSignedInWithCode(code: String): Int

    /**
     * Re-emits the list, newest sign-in first, whenever the visits table changes.
     */
    @Query("SELECT * FROM visits WHERE signedOutAt IS NULL ORDER BY signedInAt DESC")
    fun observeSignedIn(): Flow<List<VisitLocal>>

    /**
     * Sets the server id and syncState together; state defaults to SYNCED.
     */
    @Query("""
    UPDATE visits
       SET serverId = :serverId,
           syncState = :state
     WHERE visitId = :visitId
    """)
    suspend fun markSynced(
        visitId: String,
        serverId: String,
        state: VisitSyncState = VisitSyncState.SYNCED
    )
}
