/*
 * Takes text from the user and stores it as a new history row marked as a generated QR code. It
 * then navigates with that row's id to the result screen, which loads the row and draws the code.
 * Blank input, including text of only spaces, shows a toast and stores nothing.
 */
package com.brasario.qrmaster

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.brasario.qrmaster.data.AppDatabase
import com.brasario.qrmaster.data.ScanHistory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Composable
fun QRGenerateScreen(onNavigateToGenerateResult: (Long) -> Unit) {
    val context = LocalContext.current
    val db = remember { AppDatabase.getDatabase(context) }
    // Resumes on the main thread after each database call, where the UI is updated
    val scope = rememberCoroutineScope { Dispatchers.Main }
    // rememberSaveable keeps the typed text across configuration changes such as rotation.
    var text by rememberSaveable { mutableStateOf("") }
    Column(
        modifier = Modifier.fillMaxSize().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        OutlinedTextField(
            value = text,
            onValueChange = { text = it },
            label = { Text("Text or URL") },
            modifier = Modifier.fillMaxWidth()
        )
        Button(onClick = {
            if (text.isBlank()) {
                Toast.makeText(context, "Enter text to generate", Toast.LENGTH_SHORT).show()
            } else {
                // The navigation callback is only called with the id the insert has returned, so
                // the result screen is asked for a row that is already written.
                scope.launch {
                    // The type string Generated must equal the filter name the history screen
                    // passes to getHistoryByType, or these rows will not show under that filter.
                    val id = db.scanHistoryDao()
                        .insert(ScanHistory(content = text, format = "QR_CODE", type = "Generated"))
                    onNavigateToGenerateResult(id)
                }
            }
        }, modifier = Modifier.fillMaxWidth()) { Text("Generate") }
    }
}
