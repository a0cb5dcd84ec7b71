package com.brasario.qrmaster

suspend fun insertGalleryScanHistory(
    db: com.brasario.qrmaster.data.AppDatabase,
    code: String,
    onScanResult: (Long) -> Unit
) {
    val history = com.brasario.qrmaster.data.ScanHistory(
        content = code,
        format = "GALLERY_IMAGE"
    )
    val id = db.scanHistoryDao().insert(history)
    // The callback runs only after insert returns, with the new row id.
    onScanResult(id)
}
