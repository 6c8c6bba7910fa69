/*
 * Turns a stream of per-frame face measurements into a steady current expression that does not
 * flicker. Each face frame is clamped, blended into a running average, and classified. Then one of
 * two timers runs: an acquire timer while the expression is NEUTRAL, or a release timer while
 * another expression is held. Both timers measure elapsed time from metrics.timestampMs, so frames
 * must arrive in time order. A frame without a face wipes all state.
 */
package com.ixsabex.emojiwall.expression

/**
 * The default classifier is built from the same thresholds object, so passing only custom
 * thresholds keeps the classifier in step with them.
 */
class ExpressionStabilizer(
    private val thresholds: ExpressionThresholds = ExpressionThresholds.defaults(),
    private val classifier: ExpressionClassifier = ExpressionClassifier(thresholds),
    private val acquisitionDurationMs: Long = 120L,
    private val releaseDurationMs: Long = 180L
) {
    var currentExpression: ExpressionType = ExpressionType.NEUTRAL
        private set

    /**
     * Holds the last averaged frame. It is null after a reset, so the first face frame passes
     * through without blending.
     */
    private var smoothed: FaceMetrics? = null
    private var pendingType: ExpressionType = ExpressionType.NEUTRAL
    private var pendingSinceMs: Long? = null
    /**
     * Records when the held expression first fell below its release score. It is null while that
     * expression keeps scoring high enough.
     */
    private var releaseSinceMs: Long? = null

    fun update(metrics: FaceMetrics): ExpressionSnapshot {
        // A missing face clears the averaging history and both timers. The snapshot carries the
        // raw frame, not a smoothed one.
        if (!metrics.faceDetected) {
            reset()
            return ExpressionSnapshot(
                currentExpression = ExpressionType.NEUTRAL,
                candidates = emptyList(),
                faceDetected = false,
                metrics = metrics
            )
        }

        // Values are clamped before averaging, so an out-of-range reading cannot pull the average
        // outside 0..1.
        val smoothedMetrics = smooth(metrics.clamped())
        val candidates = classifier.classify(smoothedMetrics)
        // Only release can leave a held expression, and only acquire can set a new one. So moving
        // from SMILE to SAD always passes through NEUTRAL and pays both delays.
        if (currentExpression == ExpressionType.NEUTRAL) {
            acquire(smoothedMetrics)
        } else {
            release(smoothedMetrics, candidates)
        }

        return ExpressionSnapshot(
            currentExpression = currentExpression,
            candidates = candidates,
            faceDetected = true,
            metrics = smoothedMetrics
        )
    }

    fun reset() {
        smoothed = null
        pendingType = ExpressionType.NEUTRAL
        pendingSinceMs = null
        releaseSinceMs = null
        currentExpression = ExpressionType.NEUTRAL
    }

    // An expression becomes current only after the same best candidate has held for acquisitionDurationMs.
    private fun acquire(metrics: FaceMetrics) {
        val best = classifier.bestCandidate(metrics)
        if (best == null) {
            pendingType = ExpressionType.NEUTRAL
            pendingSinceMs = null
            return
        }

        // A new best type restarts the timer at this frame and returns. This means acquisition
        // needs at least two frames.
        if (best.type != pendingType) {
            pendingType = best.type
            pendingSinceMs = metrics.timestampMs
            return
        }

        val startedAt = pendingSinceMs ?: metrics.timestampMs.also { pendingSinceMs = it }
        // Example with SMILE first best at 1000 ms: a frame at 1060 gives 60 < 120, so it keeps
        // waiting. A frame at 1120 gives 120 >= 120, so SMILE becomes current.
        if (metrics.timestampMs - startedAt >= acquisitionDurationMs) {
            currentExpression = best.type
            pendingType = ExpressionType.NEUTRAL
            pendingSinceMs = null
            releaseSinceMs = null
        }
    }

    // The current expression is dropped only after its score stays below threshold minus hysteresis for releaseDurationMs.
    private fun release(metrics: FaceMetrics, candidates: List<ExpressionCandidate>) {
        // If the held type is absent from the candidates, current is null and the release timer
        // runs.
        val current = candidates.firstOrNull { it.type == currentExpression }
        // Example with threshold 0.55: the release score is 0.47. A score of 0.50 keeps the
        // expression and clears the timer, while 0.45 starts or continues release.
        val releaseScore = (current?.threshold ?: 0f) - RELEASE_HYSTERESIS
        if (current != null && current.score >= releaseScore) {
            releaseSinceMs = null
            return
        }

        val startedAt = releaseSinceMs ?: metrics.timestampMs.also { releaseSinceMs = it }
        // Example: the score has been low since 2000 ms. At 2180 ms, 180 >= 180, so the expression
        // drops to NEUTRAL.
        if (metrics.timestampMs - startedAt >= releaseDurationMs) {
            currentExpression = ExpressionType.NEUTRAL
            releaseSinceMs = null
            // The pending state is cleared so the next acquisition starts its timer fresh.
            pendingType = ExpressionType.NEUTRAL
            pendingSinceMs = null
        }
    }

    private fun smooth(metrics: FaceMetrics): FaceMetrics {
        val previous = smoothed
        if (previous == null) {
            smoothed = metrics
            return metrics
        }

        // faceDetected is fixed to true because smooth only runs for frames that have a face.
        val next = FaceMetrics(
            timestampMs = metrics.timestampMs,
            faceDetected = true,
            smile = previous.smile.blend(metrics.smile),
            mouthOpen = previous.mouthOpen.blend(metrics.mouthOpen),
            leftBlink = previous.leftBlink.blend(metrics.leftBlink),
            rightBlink = previous.rightBlink.blend(metrics.rightBlink),
            browDown = previous.browDown.blend(metrics.browDown),
            eyeSquint = previous.eyeSquint.blend(metrics.eyeSquint),
            mouthPress = previous.mouthPress.blend(metrics.mouthPress),
            tongueOut = previous.tongueOut.blend(metrics.tongueOut),
            mouthPucker = previous.mouthPucker.blend(metrics.mouthPucker),
            mouthFrown = previous.mouthFrown.blend(metrics.mouthFrown),
            eyeWide = previous.eyeWide.blend(metrics.eyeWide)
        )
        smoothed = next
        return next
    }

    private fun Float.blend(next: Float): Float {
        // Example: previous 0.20 and new 0.80 give 0.20 + 0.60 * 0.35 = 0.41.
        return this + (next - this) * EMA_ALPHA
    }

    private companion object {
        const val EMA_ALPHA = 0.35f
        const val RELEASE_HYSTERESIS = 0.08f
    }
}
