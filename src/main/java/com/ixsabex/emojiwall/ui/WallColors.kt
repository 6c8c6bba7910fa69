/*
 * Holds the shared palette; each literal is 0xAARRGGBB with alpha FF, so every colour is fully
 * opaque.
 */
package com.ixsabex.emojiwall.ui

import androidx.compose.ui.graphics.Color

object WallColors {
    val ink = Color(0xFF101522)
    val cyan = Color(0xFF72F1D4)
    val yellow = Color(0xFFFFE66D)
    val coral = Color(0xFFFF7B72)
    val purple = Color(0xFF8D7BFF)
    val cream = Color(0xFFFFF8E7)
    val muted = Color(0xFFB1B4C9)
}
