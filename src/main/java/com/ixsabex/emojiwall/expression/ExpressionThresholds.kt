/*
 * Holds one tunable score limit per expression cue. ExpressionStabilizer takes defaults() and
 * builds its classifier from these values.
 */
package com.ixsabex.emojiwall.expression

data class ExpressionThresholds(
    val smile: Float = 0.55f,
    val mouthOpen: Float = 0.58f,
    val wink: Float = 0.35f,
    val winkOpenEye: Float = 0.55f,
    val eyeSquint: Float = 0.35f,
    val eyeWide: Float = 0.35f,
    val tongueOut: Float = 0.35f,
    val mouthPucker: Float = 0.45f,
    val mouthFrown: Float = 0.30f,
    val angry: Float = 0.16f
) {
    companion object {
        /**
         * Returns the constructor defaults as a new instance on each call.
         */
        fun defaults(): ExpressionThresholds = ExpressionThresholds()
    }
}
