@file:JvmName("WallUiStateKt")

package com.ixsabex.emojiwall.game

/**
 * One round lasts 85,917 ms, just under 86 seconds, and this is the starting remainingTimeMs.
 */
const val GAME_DURATION_MS = 85_917L
