package com.ixsabex.emojiwall.face

import com.ixsabex.emojiwall.expression.FaceMetrics

object FaceMetricsMapper {
    fun fromBlendshapes(
        timestampMs: Long,
        faceDetected: Boolean,
        categories: Map<String, Float>,
    ): FaceMetrics {
        // Without a face, the blendshape values are ignored.
        if (!faceDetected) {
            return FaceMetrics.noFace(timestampMs)
        }

        // eyeClose reads only the left blink, and blink only the right.
        return FaceMetrics(
            timestampMs = timestampMs,
            faceDetected = true,
            smile = average(categories, "mouthSmileLeft", "mouthSmileRight"),
            mouthOpen = score(categories, "jawOpen"),
            eyeClose = score(categories, "eyeBlinkLeft"),
            blink = score(categories, "eyeBlinkRight"),
            frown = average(categories, "browDownLeft", "browDownRight"),
            squint = average(categories, "eyeSquintLeft", "eyeSquintRight"),
            mouthTight = average(categories, "mouthPressLeft", "mouthPressRight"),
            tongueOut = score(categories, "tongueOut"),
            pucker = score(categories, "mouthPucker"),
            mouthFrown = average(categories, "mouthFrownLeft", "mouthFrownRight"),
            surprised = average(categories, "eyeWideLeft", "eyeWideRight"),
        )
    }

    /**
     * A missing category reads as 0, and values are clamped to 0..1.
     */
    private fun score(categories: Map<String, Float>, name: String): Float {
        return categories[name]?.coerceIn(0f, 1f) ?: 0f
    }

    /**
     * A missing side counts as 0, so a left value of 0.8 alone averages to 0.4.
     */
    private fun average(categories: Map<String, Float>, left: String, right: String): Float {
        return (score(categories, left) + score(categories, right)) / 2f
    }
}
