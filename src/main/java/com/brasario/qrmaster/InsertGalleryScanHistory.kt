/*
 * Stores a gallery-decoded code as a history row, then reports its new id.
 */
package com.brasario.qrmaster

import com.brasario.qrmaster.data.AppDatabase
import com.brasario.qrmaster.data.ScanHistory

suspend fun insertGalleryScanHistory(
    db: AppDatabase,
    code: String,
    onScanResult: (Long) -> Unit
) {
    val history = ScanHistory(
        content = code,
        format = "GALLERY_IMAGE"
    )
    val id = db.scanHistoryDao().insert(history)
    // If insert throws, onScanResult is never called.
    onScanResult(id)
}
