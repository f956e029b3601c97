/*
 * Checks that the search history keeps the eight newest non-empty keywords, newest first, and
 * moves a repeated keyword to the front instead of storing it twice.
 */
package com.zalnevex.app.core

import com.zalnevex.app.UserPrefs
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserPrefsTest {

    @Test
    fun searchHistoryKeepsEightNewestFirstWithoutDuplicates() {
        val prefs = UserPrefs.sharedInstance
        prefs.clearSearchHistory()
        (0..9).forEach { prefs.addSearchHistory("k$it") }
        prefs.addSearchHistory("")
        // Of k0 to k9 only k9 down to k2 remain, and the empty keyword was not stored.
        assertEquals((9 downTo 2).map { "k$it" }, prefs.getSearchHistory())
        prefs.addSearchHistory("k5")
        // Adding k5 again moves it to the front while the list stays at eight entries.
        assertEquals(listOf("k5", "k9", "k8", "k7", "k6", "k4", "k3", "k2"), prefs.getSearchHistory())
        prefs.clearSearchHistory()
        assertEquals(emptyList<String>(), prefs.getSearchHistory())
    }
}
