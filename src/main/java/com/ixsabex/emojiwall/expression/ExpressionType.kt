/*
 * Lists the expressions a snapshot can report. NEUTRAL is both the reset value and the "nothing
 * held" state.
 */
package com.ixsabex.emojiwall.expression

enum class ExpressionType {
    NEUTRAL,
    SMILE,
    SMILE_SQUINT,
    MOUTH_OPEN,
    SURPRISED,
    WINK_RIGHT,
    WINK_LEFT,
    TONGUE_OUT,
    WINK_RIGHT_TONGUE,
    SQUINT_TONGUE,
    ANGRY,
    PUCKER,
    SAD
}
