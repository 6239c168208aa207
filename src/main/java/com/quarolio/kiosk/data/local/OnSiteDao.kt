/*
 * Reads and writes the local copy of remote visits, with suspend calls for one-off access and
 * Flows to observe the signed-in visits and the last fetch time.
 */
package com.quarolio.kiosk.data.local

import kotlinx.coroutines.flow.Flow

interface OnSiteDao {
    suspend fun all(): List<RemoteVisit>

    suspend fun clear()

    suspend fun countSignedInWithCode(signOutCode: String): Int

    suspend fun get(visitId: String): RemoteVisit?

    suspend fun getByClientUuid(clientUuid: String): RemoteVisit?

    suspend fun insertAll(list: List<RemoteVisit>)

    suspend fun markSignedOut(visitId: String, signedOutAt: Long): Int

    fun observeFetchedAt(): Flow<Long?>

    fun observeSignedIn(): Flow<List<RemoteVisit>>

    suspend fun saveSnapshot(onSiteSnapshot: OnSiteSnapshot)

    suspend fun signedIn(): List<RemoteVisit>
}
