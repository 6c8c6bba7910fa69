/*
 * Reduces a map of blendshape names to scores into the FaceMetrics fields. Left and right pairs
 * are averaged, and the no-face value is returned when no face was detected.
 */
package com.ixsabex.emojiwall.face

import com.ixsabex.emojiwall.expression.FaceMetrics

object FaceMetricsMapper {
    fun fromBlendshapes(
        timestampMs: Long,
        faceDetected: Boolean,
        categories: Map<String, Float>,
    ): FaceMetrics {
        // Without a face, the blendshape scores are ignored entirely.
        if (!faceDetected) {
            return FaceMetrics.noFace(timestampMs)
        }

        // leftBlink reads only the left blink, and rightBlink only the right.
        return FaceMetrics(
            timestampMs = timestampMs,
            faceDetected = true,
            smile = average(categories, "mouthSmileLeft", "mouthSmileRight"),
            mouthOpen = score(categories, "jawOpen"),
            leftBlink = score(categories, "eyeBlinkLeft"),
            rightBlink = score(categories, "eyeBlinkRight"),
            browDown = average(categories, "browDownLeft", "browDownRight"),
            eyeSquint = average(categories, "eyeSquintLeft", "eyeSquintRight"),
            mouthPress = average(categories, "mouthPressLeft", "mouthPressRight"),
            tongueOut = score(categories, "tongueOut"),
            mouthPucker = score(categories, "mouthPucker"),
            mouthFrown = average(categories, "mouthFrownLeft", "mouthFrownRight"),
            eyeWide = average(categories, "eyeWideLeft", "eyeWideRight"),
        )
    }

    private fun score(categories: Map<String, Float>, name: String): Float {
        // Missing names read as 0, and scores are clamped to 0..1.
        return categories[name]?.coerceIn(0f, 1f) ?: 0f
    }

    /**
     * Example: mouthSmileLeft at 0.8 with mouthSmileRight missing gives a smile of 0.4, so a
     * one-sided expression counts at half strength.
     */
    private fun average(categories: Map<String, Float>, left: String, right: String): Float {
        return (score(categories, left) + score(categories, right)) / 2f
    }
}
