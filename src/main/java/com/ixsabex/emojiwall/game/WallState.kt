/*
 * Phases of one wall, driven by WallGameEngine.tick.
 */
package com.ixsabex.emojiwall.game

enum class WallState {
    APPROACHING,
    JUDGING,
    SUCCESS,
    BOUNCING_BACK,
    RETRY_WAIT,
    NEXT_WALL,
}
