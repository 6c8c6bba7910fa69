/*
 * Converts per-frame expression scores into a gauge that fills while the face stays close to a
 * target expression, and counts the target as cleared at 100. Each update does one of three
 * things: it resets on a new challenge id, drains the gauge during a short face-loss grace period,
 * or turns the candidate score into a 0..1 similarity for updateGauge. Absolute-score types divide
 * the score by its threshold. All other types first calibrate a resting baseline and then measure
 * the rise above it.
 */
package com.ixsabex.emojiwall.expression

import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

class TargetClearGauge(
    private val calibrationDurationMs: Long = 300L,
    private val maxFillDurationMs: Long = 1_000L,
    private val drainPerSecond: Float = 50f,
    private val minimumActivationDelta: Float = 0.04f,
) {
    private var challengeId: String? = null
    private var calibrationStartedAtMs: Long? = null
    private var lastTimestampMs: Long? = null
    /**
     * Set on the first frame without a face and cleared when a face returns, so the grace period
     * counts from the start of the loss.
     */
    private var faceLostAtMs: Long? = null
    private var baselineScore: Float? = null
    private var gauge: Float = 0f

    fun update(
        timestampMs: Long,
        challengeId: String,
        faceDetected: Boolean,
        candidate: ExpressionCandidate?,
    ): TargetClearProgress {
        if (this.challengeId != challengeId) {
            reset(newChallengeId = challengeId)
        }

        if (!faceDetected) {
            return updateMissingFace(timestampMs, challengeId)
        }

        faceLostAtMs = null
        // Without a candidate or a positive threshold no ratio can be formed, so progress starts
        // over.
        if (candidate == null || candidate.threshold <= 0f) {
            reset(newChallengeId = challengeId)
            return emptyProgress()
        }
        val score = candidate.score.coerceIn(0f, 1f)

        if (usesAbsoluteScore(candidate.type)) {
            val startedAt = lastTimestampMs ?: timestampMs
            lastTimestampMs = timestampMs
            // Example: a threshold of 0.5 and a score of 0.4 give a similarity of 0.8.
            val similarity = (score / candidate.threshold).coerceIn(0f, 1f)
            updateGauge(similarity, timestampMs - startedAt)
            return progress(similarity)
        }

        if (baselineScore == null) {
            baselineScore = score
            calibrationStartedAtMs = timestampMs
            lastTimestampMs = timestampMs
            return emptyProgress()
        }

        // The baseline keeps tracking the lowest score seen, even after calibration ends.
        baselineScore = min(requireNotNull(baselineScore), score)
        val startedAt = calibrationStartedAtMs ?: timestampMs.also { calibrationStartedAtMs = it }
        val previousTimestamp = lastTimestampMs ?: timestampMs
        lastTimestampMs = timestampMs
        // Timestamps still advance during calibration, so the first gauge step covers only one
        // frame gap.
        if (timestampMs - startedAt < calibrationDurationMs) {
            return emptyProgress()
        }

        val baseline = requireNotNull(baselineScore)
        // Example: a threshold of 0.6 and a baseline of 0.2 need a rise of 0.4, so a score of 0.5
        // gives 0.75. A baseline of 0.58 uses the 0.04 floor instead.
        val requiredRise = max(candidate.threshold - baseline, minimumActivationDelta)
        val similarity = ((score - baseline) / requiredRise).coerceIn(0f, 1f)
        updateGauge(similarity, timestampMs - previousTimestamp)
        return progress(similarity)
    }

    fun reset() {
        reset(newChallengeId = null)
    }

    private fun reset(newChallengeId: String?) {
        challengeId = newChallengeId
        calibrationStartedAtMs = null
        lastTimestampMs = null
        faceLostAtMs = null
        baselineScore = null
        gauge = 0f
    }

    private fun updateMissingFace(
        timestampMs: Long,
        challengeId: String,
    ): TargetClearProgress {
        // Within the grace window the gauge drains, by default up to 30 points over 600 ms.
        val lostAt = faceLostAtMs ?: timestampMs.also { faceLostAtMs = it }
        if (timestampMs - lostAt <= FACE_LOSS_GRACE_MS) {
            val previousTimestamp = lastTimestampMs ?: run {
                reset(newChallengeId = challengeId)
                return emptyProgress()
            }
            lastTimestampMs = timestampMs
            updateGauge(0f, timestampMs - previousTimestamp)
            return progress(0f)
        }

        reset(newChallengeId = challengeId)
        return emptyProgress()
    }

    /**
     * At or above 0.70 similarity the gauge fills in proportion to it: by default, 0.8 over a 100
     * ms frame adds 100/1000 × 0.8 × 100 = 8 points. Below 0.70 it drains 50 points per second by
     * default. Negative elapsed time counts as zero.
     */
    private fun updateGauge(similarity: Float, elapsedMs: Long) {
        val duration = max(elapsedMs, 0L)
        gauge = if (similarity >= FILL_START_RATIO) {
            gauge + (duration.toFloat() / maxFillDurationMs) * similarity * 100f
        } else {
            gauge - (duration / 1_000f) * drainPerSecond
        }.coerceIn(0f, 100f)
    }

    private fun progress(similarity: Float): TargetClearProgress {
        return TargetClearProgress(
            similarityPercent = (similarity * 100f).roundToInt(),
            gaugePercent = gauge.roundToInt(),
            matchesTarget = gauge >= 100f,
        )
    }

    private fun emptyProgress(): TargetClearProgress {
        return TargetClearProgress(
            similarityPercent = 0,
            gaugePercent = 0,
            matchesTarget = false,
        )
    }

    private fun usesAbsoluteScore(type: ExpressionType): Boolean {
        return type in ABSOLUTE_SCORE_TYPES
    }

    private companion object {
        const val FACE_LOSS_GRACE_MS = 600L
        const val FILL_START_RATIO = 0.70f

        val ABSOLUTE_SCORE_TYPES = setOf(
            ExpressionType.SURPRISED,
            ExpressionType.TONGUE_OUT,
            ExpressionType.WINK_RIGHT_TONGUE,
            ExpressionType.SQUINT_TONGUE,
        )
    }
}
