/*
 * Wraps deleting one scan-history item as a no-argument callback; each invoke launches deleteItem
 * in the stored scope, so invoke returns before the deletion finishes.
 */
package com.brasario.qrmaster

import android.content.Context
import com.brasario.qrmaster.data.AppDatabase
import com.brasario.qrmaster.data.ScanHistory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Handles delete action
 */
class DeleteAction(
    private val scope: CoroutineScope,
    private val db: AppDatabase,
    private val item: ScanHistory,
    private val context: Context
) : Function0<Unit> {
    override fun invoke() {
      scope.launch { deleteItem(db, item, context) }
    }
}
