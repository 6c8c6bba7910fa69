/*
 * Launches the app's single Compose screen: the activity turns on edge-to-edge drawing, then hosts
 * FaceWallApp inside EmojiWallTheme as its whole content.
 */
package com.ixsabex.emojiwall

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.ixsabex.emojiwall.ui.EmojiWallTheme
import com.ixsabex.emojiwall.ui.FaceWallApp

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            EmojiWallTheme {
                FaceWallApp()
            }
        }
    }
}
