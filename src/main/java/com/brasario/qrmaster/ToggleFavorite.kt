/*
 * Writes the negation of the passed item's isFavorite for its id; e.g. true writes false.
 */
package com.brasario.qrmaster

import com.brasario.qrmaster.data.AppDatabase
import com.brasario.qrmaster.data.ScanHistory

/**
 * Toggles favorite status
 */
suspend fun toggleFavorite(
    db: AppDatabase,
    item: ScanHistory
) {
    val dao = db.scanHistoryDao()
    dao.updateFavorite(item.id, !item.isFavorite)
}
