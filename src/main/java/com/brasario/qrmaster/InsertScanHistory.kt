/*
 * Saves a scanned result as a QR_CODE history row and reports its id.
 */
package com.brasario.qrmaster

import androidx.compose.runtime.State
import com.brasario.qrmaster.data.AppDatabase
import com.brasario.qrmaster.data.ScanHistory

suspend fun insertScanHistory(
    db: AppDatabase,
    result: String,
    currentOnScanResult: State<(Long) -> Unit>
) {
    val history = ScanHistory(
        content = result,
        format = "QR_CODE"
    )
    val id = db.scanHistoryDao().insert(history)
    // Reading value here uses whichever callback the State holds after insert.
    currentOnScanResult.value(id)
}
