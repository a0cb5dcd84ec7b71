/*
 * Draws three setting switches whose values come from the caller, which also handles every change.
 * Only the history lock is written here: it goes to the history_locked preference before
 * onLockToggleRequest gets the same value.
 */
package com.brasario.qrmaster

import android.content.SharedPreferences
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp

@Composable
fun SettingsScreen(
    isDarkMode: Boolean,
    onToggleTheme: () -> Unit,
    isSoundOn: Boolean,
    onSoundToggle: (Boolean) -> Unit,
    isHistoryLocked: Boolean,
    prefs: SharedPreferences,
    onLockToggleRequest: (Boolean) -> Unit
) {
    Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
        // The theme callback takes no value, so the new switch value is dropped and the caller
        // flips the theme itself.
        SettingSwitch("Dark mode", isDarkMode) { onToggleTheme() }
        SettingSwitch("Scan sound", isSoundOn, onSoundToggle)
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the callback can already read the new value from prefs.
        SettingSwitch("Lock history", isHistoryLocked) { locked ->
            prefs.edit().putBoolean("history_locked", locked).apply()
            onLockToggleRequest(locked)
        }
    }
}

/** A labelled switch; the whole row toggles it. */
@Composable
private fun SettingSwitch(label: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .toggleable(value = checked, role = Role.Switch, onValueChange = onCheckedChange)
            .padding(vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(label, modifier = Modifier.weight(1f))
        // A null handler leaves the tap to the row's toggleable, so one tap toggles once and the
        // row is announced as a single switch.
        Switch(checked = checked, onCheckedChange = null)
    }
}
