/*
 * Holds one frame of facial cue scores with a millisecond timestamp. The stabilizer clamps each
 * frame, averages it, and reads faceDetected to decide whether to reset. The last four cues
 * default to zero, so producers that lack them can omit them.
 */
package com.ixsabex.emojiwall.expression

data class FaceMetrics(
    val timestampMs: Long,
    val faceDetected: Boolean,
    val smile: Float,
    val mouthOpen: Float,
    val leftBlink: Float,
    val rightBlink: Float,
    val browDown: Float,
    val eyeSquint: Float,
    val mouthPress: Float,
    val tongueOut: Float = 0f,
    val mouthPucker: Float = 0f,
    val mouthFrown: Float = 0f,
    val eyeWide: Float = 0f
) {
    /**
     * Returns a copy with every cue limited to 0..1, leaving timestampMs and faceDetected
     * unchanged. For example, smile 1.3 becomes 1.0 and -0.2 becomes 0.
     */
    fun clamped(): FaceMetrics {
        return copy(
            smile = smile.coerceIn(0f, 1f),
            mouthOpen = mouthOpen.coerceIn(0f, 1f),
            leftBlink = leftBlink.coerceIn(0f, 1f),
            rightBlink = rightBlink.coerceIn(0f, 1f),
            browDown = browDown.coerceIn(0f, 1f),
            eyeSquint = eyeSquint.coerceIn(0f, 1f),
            mouthPress = mouthPress.coerceIn(0f, 1f),
            tongueOut = tongueOut.coerceIn(0f, 1f),
            mouthPucker = mouthPucker.coerceIn(0f, 1f),
            mouthFrown = mouthFrown.coerceIn(0f, 1f),
            eyeWide = eyeWide.coerceIn(0f, 1f)
        )
    }

    companion object {
        /**
         * Builds a frame with faceDetected false and every cue zero, where the four trailing cues
         * take their defaults. Passing it to update resets the stabilizer.
         */
        fun noFace(timestampMs: Long): FaceMetrics = FaceMetrics(
            timestampMs = timestampMs,
            faceDetected = false,
            smile = 0f,
            mouthOpen = 0f,
            leftBlink = 0f,
            rightBlink = 0f,
            browDown = 0f,
            eyeSquint = 0f,
            mouthPress = 0f
        )
    }
}
