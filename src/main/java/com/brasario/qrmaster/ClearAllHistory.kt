/*
 * Calls the DAO's clearAll, then closes the clear dialog and shows a short toast, so the dialog
 * stays open until clearAll returns.
 */
package com.brasario.qrmaster

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.brasario.qrmaster.data.AppDatabase

/**
 * Clears all history
 */
suspend fun clearAllHistory(
    db: AppDatabase,
    context: Context,
    showClearDialog: MutableState<Boolean>
) {
    val dao = db.scanHistoryDao()
    dao.clearAll()
    showClearDialog.value = false
    Toast.makeText(context, "History cleared", Toast.LENGTH_SHORT).show()
}
