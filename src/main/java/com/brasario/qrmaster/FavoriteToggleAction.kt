/*
 * Wraps a favorite toggle for one item as a no-argument callback; each invoke launches
 * toggleFavorite in the stored scope without waiting for it.
 */
package com.brasario.qrmaster

import com.brasario.qrmaster.data.AppDatabase
import com.brasario.qrmaster.data.ScanHistory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Handles favorite toggle action
 */
class FavoriteToggleAction(
    private val scope: CoroutineScope,
    private val db: AppDatabase,
    private val item: ScanHistory
) : Function0<Unit> {
    override fun invoke() {
        scope.launch { toggleFavorite(db, item) }
    }
}
