/*
 * Drives the Generate QR screen, which each test opens from the drawer. Entering text and pressing
 * Generate must save one Generated row and show an image that decodes back to the text. Blank
 * input must be refused with a toast. Share must start a chooser around a PNG send intent.
 */
package com.brasario.qrmaster

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/**
 * Native graphics mode makes the drawing below produce real pixels, so the screenshot can be
 * decoded.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GenerateTest : AppTestBase() {
    @Before
    fun openGenerate() = openFromDrawer("Generate QR")

    private fun generate(text: String) {
        rule.onNode(hasSetTextAction()).performTextInput(text)
        rule.onNodeWithText("Generate").performClick()
    }

    @Test
    fun generatedRowShowsACodeThatDecodesBackToItsText() {
        generate("hello generator")
        waitFor("Share")
        assertEquals(listOf("Generated"), rows().map { it.type })
        rule.onNodeWithContentDescription("Generated QR code").assertExists()
        val root = rule.activity.window.decorView
        // Draws the whole window into a bitmap the size of the decor view, so decoding reads the
        // code as it is rendered on screen.
        val screen = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(screen))
        assertEquals("hello generator", decodeQrCode(screen))
    }

    @Test
    fun blankTextIsRefused() {
        generate("   ")
        rule.waitForIdle()
        assertEquals("Enter text to generate", ShadowToast.getTextOfLatestToast())
        assertEquals(0, rows().size)
    }

    @Test
    fun shareSendsAFileProviderUriAndDoneReturns() {
        generate("to share")
        waitFor("Share")
        rule.onNodeWithText("Share").performClick()
        val chooser = shadowOf(rule.activity).nextStartedActivity
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND to "image/png", send.action to send.type)
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("content" to "com.brasario.qrmaster.fileprovider", uri.scheme to uri.authority)
        // Masks the flags so only the read-grant bit is compared; other flags on the intent do not
        // matter.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION)
        rule.onNodeWithText("Done").performClick()
        title("QR Generator").assertExists()
    }
}
