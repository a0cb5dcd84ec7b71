/*
 * Room data-access interface for the scan_history table. Suspend methods insert rows, update one
 * row, delete one row, a list of ids or the whole table. The query methods return Flows that emit
 * again whenever the table changes, each sorted newest timestamp first.
 */
package com.brasario.qrmaster.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface ScanHistoryDao {
    @Insert
    suspend fun insert(scanHistory: ScanHistory): Long

    @Delete
    suspend fun delete(scanHistory: ScanHistory)

    /**
     * Changes only the isFavorite column of the row with this id; an id with no row updates
     * nothing.
     */
    @Query("UPDATE scan_history SET isFavorite = :isFavorite WHERE id = :id")
    suspend fun updateFavorite(id: Int, isFavorite: Boolean)

    @Query("DELETE FROM scan_history")
    suspend fun clearAll()

    /**
     * Returns null when no row has this id, as after deleteMultiple or clearAll.
     */
    @Query("SELECT * FROM scan_history WHERE id = :id")
    suspend fun getById(id: Long): ScanHistory?

    @Query("DELETE FROM scan_history WHERE id IN (:ids)")
    suspend fun deleteMultiple(ids: List<Int>)

    @Query("SELECT * FROM scan_history ORDER BY timestamp DESC")
    fun getAllHistory(): Flow<List<ScanHistory>>

    @Query("SELECT * FROM scan_history WHERE type = :type ORDER BY timestamp DESC")
    fun getHistoryByType(type: String): Flow<List<ScanHistory>>

    @Query("SELECT * FROM scan_history WHERE isFavorite = 1 ORDER BY timestamp DESC")
    fun getFavorites(): Flow<List<ScanHistory>>

    /**
     * The query is wrapped in % on both sides, so any row whose content contains it matches, and
     * an empty query matches every row.
     */
    @Query("SELECT * FROM scan_history WHERE content LIKE '%' || :query || '%' ORDER BY timestamp DESC")
    fun searchHistory(query: String): Flow<List<ScanHistory>>
}
