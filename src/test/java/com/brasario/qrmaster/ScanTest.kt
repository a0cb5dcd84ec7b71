/*
 * Covers the ways a code reaches the result screen: a camera frame fed to the analyzer, an image
 * returned from the gallery picker, and an image shared to the activity by ACTION_SEND. Camera
 * results are saved as QR_CODE and image results as GALLERY_IMAGE. The result screen's Copy and
 * Done buttons are checked last.
 */
package com.brasario.qrmaster

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowToneGenerator
import java.io.File

@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScanTest : AppTestBase() {
    /**
     * Writes the bitmap as a PNG into the cache directory under a fixed name, so each call
     * overwrites the previous file, and returns its file Uri.
     */
    private fun imageFile(bitmap: Bitmap): Uri {
        val file = File(rule.activity.cacheDir, "picked.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }

    private fun pickFromGallery(uri: Uri) {
        rule.onNodeWithText("Scan from gallery").performClick()
        // The gallery button must start an activity for result, which the test answers by
        // dispatching RESULT_OK with the image Uri on the UI thread.
        val request = shadowOf(rule.activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        rule.runOnUiThread {
            rule.activity.activityResultRegistry.dispatchResult(request.requestCode, Activity.RESULT_OK, Intent().setData(uri))
        }
    }

    @Test
    fun cameraFrameSavesOneQrCodeRowAndOpensItsResult() {
        // Two identical frames still yield exactly one row and one tone, so a repeated detection
        // of the same code must not save or beep again.
        scanFrame("https://example.org/frame", frames = 2)
        waitFor("Format: QR_CODE")
        rule.onNodeWithText("https://example.org/frame").assertExists()
        assertEquals(listOf("QR_CODE" to "Scanned"), rows().map { it.format to it.type })
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size)
    }

    @Test
    fun galleryImageWithCodeSavesRowAndOneWithoutIsRefused() {
        pickFromGallery(imageFile(generateQrBitmap("from the gallery")))
        waitFor("Format: GALLERY_IMAGE")
        rule.onNodeWithText("from the gallery").assertExists()
        assertEquals(listOf("GALLERY_IMAGE"), rows().map { it.format })
        rule.onNodeWithText("Done").performClick()
        pickFromGallery(imageFile(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(-1) }))
        // Polls the toast text after each idle, since decoding the blank white image finishes
        // asynchronously; the row count stays at the one earlier row.
        rule.waitUntil(5000) { rule.waitForIdle(); ShadowToast.getTextOfLatestToast() == "No QR code found" }
        assertEquals(1, rows().size)
    }

    @Test
    fun sharedImageOpensItsResult() {
        val send = Intent(Intent.ACTION_SEND).setType("image/png")
            .putExtra(Intent.EXTRA_STREAM, imageFile(generateQrBitmap("shared code")))
        rule.runOnUiThread { rule.activity.onNewIntent(send) }
        waitFor("Format: GALLERY_IMAGE")
        rule.onNodeWithText("shared code").assertExists()
    }

    @Test
    fun resultCopiesContentAndDoneReturns() {
        scanFrame("copy me")
        waitFor("Copy")
        rule.onNodeWithText("Copy").performClick()
        val clipboard = rule.activity.getSystemService(ClipboardManager::class.java)
        assertEquals("copy me", clipboard!!.primaryClip!!.getItemAt(0).text)
        assertEquals("Copied", ShadowToast.getTextOfLatestToast())
        rule.onNodeWithText("Done").performClick()
        title("QR Scanner").assertExists()
    }
}
