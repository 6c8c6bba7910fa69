/*
 * Checks the first screen and the app's resources: the title, START and DEBUG texts, the
 * application theme, a window background that resolves to the wall_ink color, the app icon
 * drawable and a non-empty music resource.
 */
package com.ixsabex.emojiwall

import android.util.TypedValue
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun showsTheTitleScreenInTheAppsTheme() {
        compose.onNodeWithText("EMOJI WALL").assertIsDisplayed()
        compose.onNodeWithText("START").assertIsDisplayed()
        compose.onNodeWithText("DEBUG").assertIsDisplayed()

        val activity = compose.activity
        // The theme comes from the application info, the value the manifest sets.
        assertEquals(R.style.Theme_EmojiWall, activity.packageManager.getApplicationInfo(activity.packageName, 0).theme)
        val background = TypedValue().also { activity.theme.resolveAttribute(android.R.attr.windowBackground, it, true) }
        // With resolveRefs true the attribute resolves to a color value, which must equal
        // wall_ink.
        assertEquals(activity.getColor(R.color.wall_ink), background.data)
        assertNotNull(activity.getDrawable(R.drawable.ic_emoji_wall))
        activity.resources.openRawResourceFd(R.raw.bgm_musmus_ct_nv_24).use { assertTrue(it.length > 0) }
    }
}
