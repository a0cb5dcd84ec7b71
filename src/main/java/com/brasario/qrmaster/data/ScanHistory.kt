package com.brasario.qrmaster.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One saved code. [format] is the code's format ("QR_CODE" from the camera, "GALLERY_IMAGE" from a
 * picture); [type] tells scanned rows ("Scanned") from generated ones ("Generated").
 */
@Entity(tableName = "scan_history")
data class ScanHistory(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val content: String,
    val format: String,
    val timestamp: Long = System.currentTimeMillis(),
    val isFavorite: Boolean = false,
    val type: String = "Scanned"
)
