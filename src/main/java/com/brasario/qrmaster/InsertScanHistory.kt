package com.brasario.qrmaster

suspend fun insertScanHistory(
    db: com.brasario.qrmaster.data.AppDatabase,
    result: String,
    currentOnScanResult: androidx.compose.runtime.State<(Long) -> Unit>
) {
    val history = com.brasario.qrmaster.data.ScanHistory(
        content = result,
        format = "QR_CODE"
    )
    val id = db.scanHistoryDao().insert(history)
    // Reads the State now, so the newest callback receives the row id.
    currentOnScanResult.value(id)
}
