/*
 * Checks the app end to end on the shared AppTestBase setup. One test walks every drawer entry and
 * expects its screen title. The other drives ScanHistoryDao directly on the rows it inserts and
 * checks ordering, type filtering, search, favorites and deletion.
 */
package com.brasario.qrmaster

import com.brasario.qrmaster.data.ScanHistory
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class AppTest : AppTestBase() {
    @Test
    fun launchesOnScanAndDrawerOpensEachScreen() {
        title("QR Scanner").assertExists()
        for ((item, screenTitle) in listOf(
            "Generate QR" to "QR Generator", "History" to "Scan History",
            "Privacy Policy" to "Privacy Policy", "Settings" to "Settings"
        )) {
            openFromDrawer(item)
            title(screenTitle).assertExists()
        }
    }

    @Test
    fun rowsGoInAndComeBackThroughTheDao() = runBlocking {
        // The fixed timestamps 1000 and 2000 decide the newest-first order asserted below. insert
        // returns the new row id as a Long, which is converted with toInt to compare with the Int
        // id field.
        val old = dao.insert(ScanHistory(content = "old text", format = "QR_CODE", timestamp = 1000))
        val new = dao.insert(ScanHistory(content = "new url", format = "QR_CODE", timestamp = 2000, type = "Generated"))
        assertEquals("old text", dao.getById(old)?.content)
        assertEquals(listOf("new url", "old text"), dao.getAllHistory().first().map { it.content })
        assertEquals(listOf(new.toInt()), dao.getHistoryByType("Generated").first().map { it.id })
        assertEquals(listOf("new url"), dao.searchHistory("url").first().map { it.content })
        dao.updateFavorite(old.toInt(), true)
        assertEquals(listOf(old.toInt()), dao.getFavorites().first().map { it.id })
        dao.deleteMultiple(listOf(old.toInt()))
        assertNull(dao.getById(old))
        dao.clearAll()
        assertEquals(0, dao.getAllHistory().first().size)
    }
}
