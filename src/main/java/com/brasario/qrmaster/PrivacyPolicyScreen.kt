/*
 * Shows a fixed privacy statement in a scrollable column; it takes no parameters, reads no state
 * and calls nothing else.
 */
package com.brasario.qrmaster

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun PrivacyPolicyScreen() {
    // verticalScroll comes after padding, so the text scrolls inside the padded area when it is
    // taller than the screen.
    Column(
        modifier = Modifier.fillMaxSize().padding(16.dp).verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text("Your data stays on your device", style = MaterialTheme.typography.titleMedium)
        Text("The codes you scan and generate are kept in a database on this device only.")
        Text("The camera is used only to scan QR codes. Its pictures are not stored.")
        Text("Nothing is sent anywhere: the app has no account, no tracking and no server.")
    }
}
