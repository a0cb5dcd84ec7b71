/*
 * Deletes whatever item the shared selection state holds, then closes the bottom sheet and shows a
 * toast.
 */
package com.brasario.qrmaster

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.brasario.qrmaster.data.AppDatabase
import com.brasario.qrmaster.data.ScanHistory

/**
 * Deletes selected item
 */
suspend fun deleteSelectedItem(
    db: AppDatabase,
    context: Context,
    selectedItem: MutableState<ScanHistory?>,
    showBottomSheet: MutableState<Boolean>
) {
    val dao = db.scanHistoryDao()
    // Requires a non-null selection; with null, !! throws before the sheet closes.
    dao.delete(selectedItem.value!!)
    showBottomSheet.value = false
    Toast.makeText(context, "Deleted", Toast.LENGTH_SHORT).show()
}
