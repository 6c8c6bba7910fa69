/*
 * Wraps composable content in a dark Material 3 theme whose colors come from WallColors, so
 * descendants read them through MaterialTheme.colorScheme.
 */
package com.ixsabex.emojiwall.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable

@Composable
fun EmojiWallTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = darkColorScheme(
            primary = WallColors.cyan,
            secondary = WallColors.yellow,
            background = WallColors.ink,
            surface = WallColors.ink,
        ),
        content = content,
    )
}
