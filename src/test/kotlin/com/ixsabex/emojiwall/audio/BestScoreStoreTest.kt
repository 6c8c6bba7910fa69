/*
 * Checks that the best score store starts at 0, ignores lower and equal scores, and keeps its
 * value across instances.
 */
package com.ixsabex.emojiwall.audio

import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BestScoreStoreTest {
    @Test
    fun onlyAHigherScoreIsKept() {
        val store = BestScoreStore(ApplicationProvider.getApplicationContext())
        assertEquals(0, store.load())
        // 5, then 3, then 5 again must leave 5, and a new store reading the same storage must see
        // it.
        listOf(5, 3, 5).forEach(store::save)
        assertEquals(5, BestScoreStore(ApplicationProvider.getApplicationContext()).load())
        store.save(8)
        assertEquals(8, store.load())
    }
}
