/*
 * Exercises the Scan History screen on two rows inserted before each test: an older Scanned row at
 * timestamp 1000 and a newer Generated one at 2000. The tests cover the filter chips, search, the
 * detail sheet's Open and Delete, the per-row delete icon, long-press multi-select and the Clear
 * all confirmation. Each test checks the visible list through shown, and some also check the table
 * through rows.
 */
package com.brasario.qrmaster

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import com.brasario.qrmaster.data.ScanHistory
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class HistoryTest : AppTestBase() {
    @Before
    fun twoRowsThenHistory() {
        runBlocking {
            dao.insert(ScanHistory(content = "older scan", format = "QR_CODE", timestamp = 1000))
            dao.insert(ScanHistory(content = "newer code", format = "QR_CODE", timestamp = 2000, type = "Generated"))
        }
        openFromDrawer("History")
        // Waiting for the older row means the list has loaded before any test starts clicking.
        waitFor("older scan")
    }

    /** Waits until the list shows exactly [contents] (the database answers on its own threads). */
    private fun shown(vararg contents: String) = rule.waitUntil(5000) {
        // Both known contents are checked on every poll: each must appear exactly once if listed
        // and not at all otherwise, so shown() with no arguments waits for an empty list.
        listOf("older scan", "newer code").all {
            rule.onAllNodesWithText(it).fetchSemanticsNodes().size == if (it in contents) 1 else 0
        }
    }

    private fun top(text: String) = rule.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top

    @Test
    fun listsNewestFirstAndFilters() {
        // A smaller top bound means higher on screen, so the newer row must be listed first.
        assertTrue(top("newer code") < top("older scan"))
        rule.onNodeWithText("Scanned").performClick()
        shown("older scan")
        rule.onNodeWithText("Generated").performClick()
        shown("newer code")
        rule.onNodeWithText("All").performClick()
        shown("older scan", "newer code")
        // Index 1 is the second Favorite icon; since newer code is drawn first, this marks older
        // scan, which the Favorites filter then shows alone.
        rule.onAllNodesWithContentDescription("Favorite")[1].performClick()
        rule.onNodeWithText("Favorites").performClick()
        shown("older scan")
    }

    @Test
    fun searchListsMatchingRows() {
        rule.onNode(hasSetTextAction()).performTextInput("newer")
        shown("newer code")
    }

    @Test
    fun tapOpensSheetWhoseOpenShowsTheResult() {
        rule.onNodeWithText("older scan").performClick()
        rule.onNodeWithText("Open").performClick()
        waitFor("Format: QR_CODE")
        rule.onNodeWithText("older scan").assertExists()
    }

    @Test
    fun sheetDeleteRemovesTheRow() {
        rule.onNodeWithText("older scan").performClick()
        rule.onNodeWithText("Delete").performClick()
        shown("newer code")
    }

    @Test
    fun rowDeleteIconRemovesTheRow() {
        // Index 0 is the row drawn first, newer code, so only older scan should remain.
        rule.onAllNodesWithContentDescription("Delete")[0].performClick()
        shown("older scan")
    }

    @Test
    fun longPressSelectsAndDeletesSeveralRows() {
        rule.onNodeWithText("older scan").performTouchInput { longClick() }
        rule.onNodeWithText("newer code").performClick()
        rule.onNodeWithText("2 selected").assertExists()
        rule.onNodeWithText("Delete").performClick()
        shown()
        assertEquals(0, rows().size)
    }

    @Test
    fun clearAllAsksFirst() {
        rule.onNodeWithText("Clear all").performClick()
        rule.onNodeWithText("Cancel").performClick()
        shown("older scan", "newer code")
        rule.onNodeWithText("Clear all").performClick()
        rule.onNodeWithText("Confirm").performClick()
        waitFor("No history yet")
        assertEquals(0, rows().size)
    }
}
