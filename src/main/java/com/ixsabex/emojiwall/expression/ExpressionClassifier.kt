/*
 * Scores one face-metrics reading against twelve expressions and picks a winner. classify derives
 * single-signal and composite scores, and candidate clamps each to 0..1. Composites are already
 * normalized, so they carry threshold 1 and pass only when they saturate at exactly 1. best and
 * bestCandidate rerun classify, keep the candidates that pass, and take the top score, with the
 * priority table breaking ties.
 */
package com.ixsabex.emojiwall.expression

class ExpressionClassifier(private val thresholds: ExpressionThresholds) {
    fun classify(metrics: FaceMetrics): List<ExpressionCandidate> {
        val m = metrics.clamped()
        // Right wink is high only when leftBlink is high and rightBlink low: leftBlink 0.9 and
        // rightBlink 0.1 give 0.9 × 0.9 = 0.81.
        val rightWink = m.leftBlink * (1f - m.rightBlink)
        val leftWink = m.rightBlink * (1f - m.leftBlink)
        // Weights sum to 1; browDown 0.8, mouthPress 0.5 and eyeSquint 0.5 give 0.4 + 0.15 + 0.1 =
        // 0.65.
        val angry = m.browDown * 0.5f + m.mouthPress * 0.3f + m.eyeSquint * 0.2f
        val smileSquint = combined(m.smile, thresholds.smile, m.eyeSquint, thresholds.eyeSquint)

        // An open mouth alone can saturate surprise: mouthOpen 0.31 gives 0.5 through the
        // fallback, and 0.62 or more gives 1 whatever eyeWide is.
        val surpriseMouth = maxOf(
            combined(m.mouthOpen, thresholds.mouthOpen, m.eyeWide, thresholds.eyeWide),
            m.mouthOpen / SURPRISE_MOUTH_FALLBACK,
        ).coerceIn(0f, 1f)

        val tongueScore = maxOf(
            m.tongueOut / thresholds.tongueOut,
            m.mouthOpen / TONGUE_MOUTH_FALLBACK,
        ).coerceIn(0f, 1f)

        // Like combined, these take the weaker of two normalized parts, so both parts must
        // saturate to reach threshold 1.
        val winkTongue = minOf(rightWink / thresholds.wink, tongueScore).coerceIn(0f, 1f)
        val squintTongue = minOf(m.eyeSquint / thresholds.eyeSquint, tongueScore).coerceIn(0f, 1f)

        return listOf(
            candidate(ExpressionType.SMILE, m.smile, thresholds.smile),
            candidate(ExpressionType.SMILE_SQUINT, smileSquint, 1f),
            candidate(ExpressionType.MOUTH_OPEN, m.mouthOpen, thresholds.mouthOpen),
            candidate(ExpressionType.SURPRISED, surpriseMouth, 1f),
            candidate(ExpressionType.WINK_RIGHT, rightWink, thresholds.wink),
            candidate(ExpressionType.WINK_LEFT, leftWink, thresholds.wink),
            candidate(ExpressionType.TONGUE_OUT, tongueScore, 1f),
            candidate(ExpressionType.WINK_RIGHT_TONGUE, winkTongue, 1f),
            candidate(ExpressionType.SQUINT_TONGUE, squintTongue, 1f),
            candidate(ExpressionType.ANGRY, angry, thresholds.angry),
            candidate(ExpressionType.PUCKER, m.mouthPucker, thresholds.mouthPucker),
            candidate(ExpressionType.SAD, m.mouthFrown, thresholds.mouthFrown),
        )
    }

    /**
     * Ties are common because saturated composites all score 1: WINK_RIGHT_TONGUE and TONGUE_OUT
     * both at 1 resolve to WINK_RIGHT_TONGUE, priority 12 over 5. Returns null when nothing
     * passes.
     */
    fun best(metrics: FaceMetrics): ExpressionType? {
        return classify(metrics)
            .filter { it.isAboveThreshold }
            .maxWithOrNull(compareBy<ExpressionCandidate> { it.score }.thenBy { priority[it.type] ?: 0 })
            ?.type
    }

    /**
     * Same selection as best, but keeps the score and threshold.
     */
    fun bestCandidate(metrics: FaceMetrics): ExpressionCandidate? {
        return classify(metrics)
            .filter { it.isAboveThreshold }
            .maxWithOrNull(compareBy<ExpressionCandidate> { it.score }.thenBy { priority[it.type] ?: 0 })
    }

    private fun candidate(type: ExpressionType, score: Float, threshold: Float): ExpressionCandidate {
        return ExpressionCandidate(type, score.coerceIn(0f, 1f), threshold)
    }

    // Both signals must reach their thresholds; the weaker normalized one decides the score.
    private fun combined(first: Float, firstThreshold: Float, second: Float, secondThreshold: Float): Float {
        return minOf(first / firstThreshold, second / secondThreshold).coerceIn(0f, 1f)
    }

    private companion object {
        // Tie-break ranking used when candidates have equal scores.
        val priority: Map<ExpressionType, Int> = mapOf(
            ExpressionType.WINK_RIGHT_TONGUE to 12,
            ExpressionType.SQUINT_TONGUE to 11,
            ExpressionType.SURPRISED to 10,
            ExpressionType.SMILE_SQUINT to 9,
            ExpressionType.MOUTH_OPEN to 8,
            ExpressionType.ANGRY to 7,
            ExpressionType.WINK_RIGHT to 6,
            ExpressionType.WINK_LEFT to 6,
            ExpressionType.TONGUE_OUT to 5,
            ExpressionType.PUCKER to 4,
            ExpressionType.SAD to 3,
            ExpressionType.SMILE to 1,
        )

        private const val SURPRISE_MOUTH_FALLBACK = 0.62f

        private const val TONGUE_MOUTH_FALLBACK = 0.62f
    }
}
