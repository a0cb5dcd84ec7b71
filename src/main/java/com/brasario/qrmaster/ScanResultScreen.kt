/*
 * Shows one history row loaded by id, with its content, format and time, and copies the content to
 * the clipboard on request. rememberHistoryItem, which the generated-code screen also uses, loads
 * the row in a produceState coroutine. The screen therefore first draws with no row and only the
 * Done button.
 */
package com.brasario.qrmaster

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.brasario.qrmaster.data.AppDatabase
import com.brasario.qrmaster.data.ScanHistory
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The timestamp is in milliseconds and is shown in the device's time zone; 0 gives 1970-01-01
 * 00:00 where the zone is UTC.
 */
fun formatTimestamp(timestamp: Long): String =
    SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(timestamp))

/** The row [id] of the history, loaded once for a result screen. */
@Composable
fun rememberHistoryItem(id: Long): ScanHistory? {
    val context = LocalContext.current
    // Keyed on id, so a new id cancels the old load and starts another; until the first load
    // returns, the value is null.
    val item by produceState<ScanHistory?>(null, id) {
        value = AppDatabase.getDatabase(context).scanHistoryDao().getById(id)
    }
    return item
}

@Composable
fun ScanResultScreen(scanHistoryId: Long, onDone: () -> Unit) {
    val context = LocalContext.current
    val item = rememberHistoryItem(scanHistoryId)
    Column(
        modifier = Modifier.fillMaxSize().padding(16.dp).verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        if (item != null) {
            Text(item.content, style = MaterialTheme.typography.titleMedium)
            Text("Format: ${item.format}")
            Text("Time: ${formatTimestamp(item.timestamp)}")
            // The clip label is only a description; the row's content is the text that gets
            // copied.
            Button(onClick = {
                val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                clipboard.setPrimaryClip(ClipData.newPlainText("QR code", item.content))
                Toast.makeText(context, "Copied", Toast.LENGTH_SHORT).show()
            }) { Text("Copy") }
        }
        Button(onClick = onDone) { Text("Done") }
    }
}
