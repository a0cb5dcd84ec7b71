/*
 * Shared Robolectric setup for the UI tests. A rule grants the camera permission before the
 * compose rule launches MainActivity, and the history table is emptied before each test. The
 * helpers find screens by title, open drawer items and wait for text. They also feed the scan
 * screen built camera frames through the QrCodeAnalyzer found on a view tag.
 */
package com.brasario.qrmaster

import android.Manifest
import android.view.View
import android.view.ViewGroup
import androidx.camera.core.ImageProxy
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.brasario.qrmaster.data.AppDatabase
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Before
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy
import java.nio.ByteBuffer

/** MainActivity launched with the camera permission granted, on an empty history. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    /**
     * Order 0 runs before the activity rule at order 1, so the permission is already granted when
     * MainActivity starts.
     */
    @get:Rule(order = 0)
    val cameraPermission = object : ExternalResource() {
        override fun before() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
    }

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    val dao get() = AppDatabase.getDatabase(rule.activity).scanHistoryDao()

    @Before
    fun clearHistory() = runBlocking { dao.clearAll() }

    fun rows() = runBlocking { dao.getAllHistory().first() }

    /**
     * Polls for up to 5000 ms until at least one node shows this exact text, since the database
     * and UI update asynchronously.
     */
    fun waitFor(text: String) = rule.waitUntil(5000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /** The top bar's title (the drawer's items carry the same words but are clickable). */
    fun title(text: String) = rule.onNode(hasText(text) and !hasClickAction())

    fun openFromDrawer(item: String) {
        rule.onNodeWithContentDescription("Open Drawer").performClick()
        rule.onNodeWithText(item).performClick()
        rule.waitForIdle()
    }

    /** Hands the scan screen's analyzer [frames] camera frames whose luminance plane shows [text] as a QR code. */
    fun scanFrame(text: String, frames: Int = 1) {
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240)
        // Row-major luminance: index it maps to column it % 240 and row it / 240, so index 241 is
        // column 1 of row 1. Set modules get 0 and unset ones get -1, the byte 0xFF.
        val luminance = ByteArray(240 * 240) { if (matrix[it % 240, it / 240]) 0 else -1 }
        val plane = object : ImageProxy.PlaneProxy {
            override fun getRowStride() = 240
            override fun getPixelStride() = 1
            override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(luminance)
        }
        // A java.lang.reflect.Proxy implements ImageProxy and answers only getPlanes and the 240
        // by 240 size; every other method returns null.
        val frame = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ImageProxy::class.java)) { _, method, _ ->
            when (method.name) {
                "getPlanes" -> arrayOf(plane)
                "getWidth", "getHeight" -> 240
                else -> null
            }
        } as ImageProxy
        rule.waitForIdle()
        // Walks the view tree depth first for a tag holding a QrCodeAnalyzer; waiting for idle
        // first lets pending composition finish.
        val analyzer = findAnalyzer(rule.activity.window.decorView)!!
        repeat(frames) { analyzer.analyze(frame) }
    }

    private fun findAnalyzer(view: View): QrCodeAnalyzer? = view.tag as? QrCodeAnalyzer
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { findAnalyzer(group.getChildAt(it)) } }
}
