/*
 * Top-level screens; the view model advances play only on GAME.
 */
package com.ixsabex.emojiwall.game

enum class WallScreenState {
    TITLE,
    CAMERA_PERMISSION,
    GAME,
    RESULT,
}
