package com.ixsabex.emojiwall

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun showsTheTitleScreen() {
        compose.onNodeWithText("EMOJI WALL").assertIsDisplayed()
        compose.onNodeWithText("START").assertIsDisplayed()
        compose.onNodeWithText("DEBUG").assertIsDisplayed()
    }
}
