/*
 * Removes the given item through the DAO's delete, then shows a short "Deleted" toast once that
 * call returns.
 */
package com.brasario.qrmaster

import android.content.Context
import android.widget.Toast
import com.brasario.qrmaster.data.AppDatabase
import com.brasario.qrmaster.data.ScanHistory

/**
 * Deletes item
 */
suspend fun deleteItem(
    db: AppDatabase,
    item: ScanHistory,
    context: Context
) {
    val dao = db.scanHistoryDao()
    dao.delete(item)
    Toast.makeText(context, "Deleted", Toast.LENGTH_SHORT).show()
}
