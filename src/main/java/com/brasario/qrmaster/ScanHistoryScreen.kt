/*
 * Lists history rows from a DAO flow chosen by the search text or the filter chip, and lets the
 * user open, favourite, delete, multi-select or clear them. All screen state lives in MutableState
 * holders created here. The holders themselves, not their values, go to helpers such as
 * FilterChipItem, ItemTapAction and ItemLongPressAction, so those helpers work on the state as it
 * is when they run. Writes go through the main-thread scope, and the list follows the database
 * through its flow rather than being edited by hand.
 */
package com.brasario.qrmaster

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.brasario.qrmaster.data.AppDatabase
import com.brasario.qrmaster.data.ScanHistory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Composable
fun FilterLabel(filter: String) {
    Text(filter)
}

@Composable
fun FavoritesIcon() {
    // Sized with FilterChipDefaults.IconSize to match a filter chip's icon slot; the null
    // contentDescription marks it as decorative for screen readers.
    Icon(Icons.Default.Favorite, contentDescription = null, modifier = Modifier.size(FilterChipDefaults.IconSize))
}

@OptIn(ExperimentalFoundationApi::class, ExperimentalMaterial3Api::class)
@Composable
fun ScanHistoryScreen(onNavigateToScanResult: (Long) -> Unit) {
    val context = LocalContext.current
    val view = LocalView.current
    val db = remember { AppDatabase.getDatabase(context) }
    // Resumes on the main thread after each database call, where the UI is updated
    val scope = rememberCoroutineScope { Dispatchers.Main }
    // Scanned and Generated are passed as they are to getHistoryByType, so they must equal the
    // type strings stored in rows, as QRGenerateScreen stores Generated. All and Favorites have
    // their own queries.
    val filterOptions = remember { listOf("All", "Scanned", "Generated", "Favorites") }
    val selectedFilter = remember { mutableStateOf("All") }
    var searchQuery by remember { mutableStateOf("") }
    val selectedItem = remember { mutableStateOf<ScanHistory?>(null) }
    val showBottomSheet = remember { mutableStateOf(false) }
    val isMultiSelectMode = remember { mutableStateOf(false) }
    // Holds row ids as Int, the type of ScanHistory.id, and deleteMultiple receives them as a
    // list.
    val selectedItems = remember { mutableStateOf(setOf<Int>()) }
    val showClearDialog = remember { mutableStateOf(false) }
    val filter = selectedFilter.value
    // Keyed on filter and query, so a new flow is built only when one of them changes. Search wins
    // over the filter: Favorites with the query wifi shows the rows of searchHistory("wifi"), not
    // those of getFavorites.
    val rows by remember(filter, searchQuery) {
        val dao = db.scanHistoryDao()
        when {
            searchQuery.isNotBlank() -> dao.searchHistory(searchQuery)
            filter == "All" -> dao.getAllHistory()
            filter == "Favorites" -> dao.getFavorites()
            else -> dao.getHistoryByType(filter)
        }
    }.collectAsState(initial = emptyList())
    // Rebuilt only when the view changes; it receives the selectedFilter holder itself, not its
    // current value.
    val chip = remember(view) { FilterChipItem(filterOptions, view, selectedFilter) }

    Column(modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
        OutlinedTextField(
            value = searchQuery,
            onValueChange = { searchQuery = it },
            label = { Text("Search") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            items(filterOptions.size) { index -> with(chip) { invoke(index) } }
        }
        if (isMultiSelectMode.value) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("${selectedItems.value.size} selected", modifier = Modifier.weight(1f))
                TextButton(onClick = {
                    scope.launch {
                        // Selection mode and the set are cleared only after deleteMultiple
                        // returns; the removed rows leave the list through the flow.
                        db.scanHistoryDao().deleteMultiple(selectedItems.value.toList())
                        isMultiSelectMode.value = false
                        selectedItems.value = emptySet()
                    }
                }) { Text("Delete") }
                // Cancel only leaves selection mode; no row is changed.
                TextButton(onClick = {
                    isMultiSelectMode.value = false
                    selectedItems.value = emptySet()
                }) { Text("Cancel") }
            }
        } else if (rows.isNotEmpty()) {
            TextButton(onClick = { showClearDialog.value = true }) { Text("Clear all") }
        }
        // This message also shows before the flow's first emission, since collectAsState starts
        // from an empty list.
        if (rows.isEmpty()) {
            Text("No history yet", modifier = Modifier.padding(vertical = 16.dp))
        }
        LazyColumn(modifier = Modifier.fillMaxSize()) {
            // Each row is keyed by its id through the lambda given to ItemKeyAt, so item state
            // stays with its row when rows before it are inserted or deleted.
            items(
                rows.size,
                key = ItemKeyAt({ (it as ScanHistory).id }, rows),
                contentType = ItemContentTypeAt(NullContentType, rows)
            ) { index ->
                val item = rows[index]
                // Highlighting needs selection mode as well as membership in the set.
                val isSelected = isMultiSelectMode.value && item.id in selectedItems.value
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(if (isSelected) MaterialTheme.colorScheme.secondaryContainer else Color.Transparent)
                        .combinedClickable(
                            onClick = ItemTapAction(item, view, isMultiSelectMode, selectedItems, selectedItem, showBottomSheet),
                            onLongClick = ItemLongPressAction(item, view, isMultiSelectMode, selectedItems)
                        )
                        .padding(vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(item.content, maxLines = 2, overflow = TextOverflow.Ellipsis)
                        Text(
                            "${item.format} · ${formatTimestamp(item.timestamp)}",
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                    IconButton(onClick = FavoriteToggleAction(scope, db, item)) {
                        Icon(
                            if (item.isFavorite) Icons.Default.Favorite else Icons.Default.FavoriteBorder,
                            contentDescription = "Favorite"
                        )
                    }
                    IconButton(onClick = DeleteAction(scope, db, item, context)) {
                        Icon(Icons.Default.Delete, contentDescription = "Delete")
                    }
                }
            }
        }
    }

    // The sheet shows its content only while selectedItem holds a row. Open hides the sheet before
    // navigating and widens the Int id to the Long the result screen takes.
    if (showBottomSheet.value) {
        ModalBottomSheet(onDismissRequest = { showBottomSheet.value = false }) {
            selectedItem.value?.let { item ->
                Column(
                    modifier = Modifier.fillMaxWidth().padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    Text(item.content, style = MaterialTheme.typography.titleMedium)
                    Button(onClick = {
                        showBottomSheet.value = false
                        onNavigateToScanResult(item.id.toLong())
                    }) { Text("Open") }
                    OutlinedButton(onClick = {
                        scope.launch { deleteSelectedItem(db, context, selectedItem, showBottomSheet) }
                    }) { Text("Delete") }
                }
            }
        }
    }

    if (showClearDialog.value) {
        // Opens only after Clear all sets showClearDialog; Cancel and dismiss just close it, while
        // Confirm hands the holder to clearAllHistory.
        AlertDialog(
            onDismissRequest = { showClearDialog.value = false },
            title = { Text("Clear all history?") },
            text = { Text("Every saved code will be deleted.") },
            confirmButton = {
                TextButton(onClick = { scope.launch { clearAllHistory(db, context, showClearDialog) } }) {
                    Text("Confirm")
                }
            },
            dismissButton = { TextButton(onClick = { showClearDialog.value = false }) { Text("Cancel") } }
        )
    }
}
