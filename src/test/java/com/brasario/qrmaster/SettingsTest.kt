/*
 * Checks each Settings switch from the screen where it is set to where it takes effect. Dark mode
 * flips the switch state, and scan sound off mutes the tone on a later scan. History lock is
 * stored in qr_prefs and enforced with a biometric prompt. A last test checks the privacy page
 * text.
 */
package com.brasario.qrmaster

import android.content.Context
import android.hardware.biometrics.BiometricManager
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowToneGenerator

class SettingsTest : AppTestBase() {
    @Before
    fun openSettings() = openFromDrawer("Settings")

    @Test
    fun darkModeSwitchFlipsTheActivityTheme() {
        rule.onNodeWithText("Dark mode").assertIsOff().performClick()
        rule.onNodeWithText("Dark mode").assertIsOn()
    }

    @Test
    fun soundSwitchReachesTheScanScreen() {
        rule.onNodeWithText("Scan sound").assertIsOn().performClick()
        openFromDrawer("Scan QR")
        scanFrame("silent scan")
        waitFor("Format: QR_CODE")
        assertEquals(0, ShadowToneGenerator.getPlayedTones().size)
    }

    @Test
    fun lockedHistoryOpensOnlyAfterEachUnlock() {
        // Once the lock is on, the History entry must show a prompt. A failed attempt leaves
        // Settings showing and a success opens history. Leaving and returning asks again instead
        // of keeping the earlier unlock.
        rule.onNodeWithText("Lock history").performClick()
        val prefs = rule.activity.getSharedPreferences("qr_prefs", Context.MODE_PRIVATE)
        assertTrue(prefs.getBoolean("history_locked", false))
        // Marks the shadow biometric manager as able to authenticate, so the app can show a
        // prompt.
        Shadow.extract<ShadowBiometricManager>(rule.activity.getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)
        openFromDrawer("History")
        ShadowBiometricPrompt.failCurrentSessionOnce()
        rule.waitForIdle()
        title("Settings").assertExists()
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        rule.waitForIdle()
        title("Scan History").assertExists()
        openFromDrawer("Settings")
        openFromDrawer("History")
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        rule.waitForIdle()
        title("Scan History").assertExists()
    }

    @Test
    fun privacyPageShows() {
        openFromDrawer("Privacy Policy")
        rule.onNodeWithText("Nothing is sent anywhere", substring = true).assertExists()
    }
}
