/*
 * Runs one round of the wall game as a time-driven state machine. Each tick moves the current wall
 * through approach, judging, success or bounce-back, and returns a WallFrame snapshot for drawing.
 * Callers supply the clock, face presence, recent samples and a clear-gauge percent, and the
 * engine never reads the time itself. Score, combo, fever window, skip count and challenge index
 * are mutable fields shared by tick, start, skipCurrentWall and succeed. Every public call except
 * an out-of-skips skip ends by rebuilding frame through buildFrame, and start resets all counters
 * and the state clock for a new round.
 */
package com.ixsabex.emojiwall.game

import com.ixsabex.emojiwall.expression.ExpressionSample
import com.ixsabex.emojiwall.expression.ExpressionType
import kotlin.math.PI
import kotlin.math.sin

class WallGameEngine(
    private val challenges: List<WallChallenge>,
    private val approachDurationMs: Long = 4_000L,
    private val bounceDurationMs: Long = 550L,
    private val retryWaitMs: Long = 260L,
    private val successDurationMs: Long = 800L,
) {
    /**
     * Rejects an empty list because buildFrame indexes challenges[challengeIndex], and
     * non-positive durations because tick divides by them. A zero retry wait is allowed and makes
     * RETRY_WAIT end on its first tick.
     */
    init {
        require(challenges.isNotEmpty()) { "At least one wall challenge is required" }
        require(approachDurationMs > 0)
        require(bounceDurationMs > 0)
        require(retryWaitMs >= 0)
        require(successDurationMs > 0)
    }

    private companion object {
        /**
         * A wall fails only when a face is present and the sample list holds at least this many
         * entries; only the list's size is checked, not its contents.
         */
        const val MIN_JUDGEMENT_SAMPLES = 5
        /**
         * Caps the points per success: the combo keeps counting past it, but the award before the
         * fever multiplier stays at this many points.
         */
        const val MAX_COMBO_POINTS = 5
        const val MAX_SKIPS = 3

        // 5連続で成功するとFEVER突入。以後10秒間は得点が2倍。
        const val FEVER_COMBO = 5
        const val FEVER_DURATION_MS = 10_000L
        const val FEVER_MULTIPLIER = 2
        /**
         * A shorter success effect is used while fever is active, so the next wall arrives sooner
         * during the bonus window.
         */
        const val FEVER_SUCCESS_DURATION_MS = 350L
    }

    private var challengeIndex = 0
    private var state: WallState = WallState.APPROACHING
    /**
     * Reset on every state change and used as the origin for elapsed, so each phase measures its
     * progress from its own start.
     */
    private var stateStartedAtMs: Long = 0L
    private var score: Int = 0
    private var bestScore: Int = 0
    private var failureCount: Int = 0
    private var combo: Int = 0
    private var clearedWalls: Int = 0
    private var lastAwardedPoints: Int = 0
    /**
     * Game-clock time that fever lasts until; fever is checked as nowMs < feverUntilMs everywhere.
     */
    private var feverUntilMs: Long = 0L
    /**
     * Holds the last clock value seen, so buildFrame can derive isFever and feverRemainingMs
     * without a time parameter.
     */
    private var currentNowMs: Long = 0L
    private var remainingSkips: Int = MAX_SKIPS

    /**
     * Built during construction, after the init checks and the field initializers, so
     * challenges[0] exists and remainingSkips already shows MAX_SKIPS.
     */
    var frame: WallFrame = buildFrame(wallProgress = 0f)
        private set

    /**
     * Seeds bestScore from the caller so an earlier best carries into the round, and succeed
     * raises it once score passes it.
     */
    fun start(nowMs: Long, bestScore: Int = 0): WallFrame {
        challengeIndex = 0
        state = WallState.APPROACHING
        stateStartedAtMs = nowMs
        score = 0
        clearedWalls = 0
        failureCount = 0
        combo = 0
        lastAwardedPoints = 0
        feverUntilMs = 0L
        remainingSkips = MAX_SKIPS
        currentNowMs = nowMs
        this.bestScore = bestScore
        frame = buildFrame(wallProgress = 0f)
        return frame
    }

    // スキップ（1ゲーム3回まで）: 判定スレッショルド(100%)未満でも次のお題へ。
    // 成功扱いではないのでスコアは変えない（コンボは切れる）。
    fun skipCurrentWall(nowMs: Long): WallFrame {
        // Out of skips: returns the previous frame as is, including its one-tick flags, without
        // updating the clock.
        if (remainingSkips == 0) return frame
        currentNowMs = nowMs
        remainingSkips -= 1
        // Goes straight to the next challenge and bypasses SUCCESS and NEXT_WALL, so clearedWalls
        // stays the same and the approach does not speed up.
        challengeIndex = (challengeIndex + 1) % challenges.size
        combo = 0
        lastAwardedPoints = 0
        state = WallState.APPROACHING
        stateStartedAtMs = nowMs
        frame = buildFrame(wallProgress = 0f)
        return frame
    }

    fun tick(
        nowMs: Long,
        faceDetected: Boolean,
        expression: ExpressionType,
        samples: List<ExpressionSample>,
        clearGaugePercent: Int = 0,
    ): WallFrame {
        currentNowMs = nowMs
        // Null keeps the previous frame's wallProgress; only SUCCESS leaves it null, so a cleared
        // wall stays where it was stopped.
        var wallProgressOverride: Float? = null
        var squashX = 1f
        var squashY = 1f
        var successEffectProgress = if (state == WallState.SUCCESS) frame.successEffectProgress else 0f
        var justSucceeded = false
        var justFailed = false

        when (state) {
            WallState.APPROACHING -> {
                // Example: with a 4000 ms approach and 2000 ms elapsed, progress is 0.5; the clamp
                // holds it at 1 when a tick overshoots.
                val progress = (elapsed(nowMs).toFloat() / approachDurationForScore()).coerceIn(0f, 1f)
                wallProgressOverride = progress
                // A full gauge with a face present clears the wall at any point in the approach,
                // before it arrives.
                if (faceDetected && clearGaugePercent >= 100) {
                    succeed(nowMs)
                    justSucceeded = true
                } else if (progress >= 1f) {
                    wallProgressOverride = 1f
                    state = WallState.JUDGING
                    stateStartedAtMs = nowMs

                    // The wall can fail in its arrival tick: the gauge is below 100, a face is
                    // present and enough samples exist, so JUDGING is passed through and the combo
                    // breaks.
                    if (faceDetected && samples.size >= MIN_JUDGEMENT_SAMPLES) {
                        state = WallState.BOUNCING_BACK
                        stateStartedAtMs = nowMs
                        failureCount += 1
                        combo = 0
                        lastAwardedPoints = 0
                        justFailed = true
                    }
                }
            }

            // The wall stays at full progress until a face appears; without a face this state
            // neither fails nor succeeds.
            WallState.JUDGING -> {
                wallProgressOverride = 1f
                if (faceDetected && clearGaugePercent >= 100) {
                    succeed(nowMs)
                    justSucceeded = true
                } else if (faceDetected && samples.size >= MIN_JUDGEMENT_SAMPLES) {
                    state = WallState.BOUNCING_BACK
                    stateStartedAtMs = nowMs
                    failureCount += 1
                    combo = 0
                    lastAwardedPoints = 0
                    justFailed = true
                }
            }

            WallState.SUCCESS -> {
                // Fever is checked on every tick, so an effect that outlives the fever window
                // switches to the longer duration partway through.
                val effectDuration = if (nowMs < feverUntilMs) FEVER_SUCCESS_DURATION_MS else successDurationMs
                val progress = (elapsed(nowMs).toFloat() / effectDuration).coerceIn(0f, 1f)
                successEffectProgress = progress
                if (progress >= 1f) {
                    state = WallState.NEXT_WALL
                    stateStartedAtMs = nowMs
                }
            }

            WallState.BOUNCING_BACK -> {
                val progress = (elapsed(nowMs).toFloat() / bounceDurationMs).coerceIn(0f, 1f)
                // sin over 0..π peaks at progress 0.5, so the wall is squashed to 1.05 wide by
                // 0.90 tall there and returns to 1 at both ends while it slides from 1 back to 0.
                val bounce = sin(progress * PI).toFloat()
                wallProgressOverride = 1f - progress
                squashX = 1f + 0.05f * bounce
                squashY = 1f - 0.10f * bounce
                if (progress >= 1f) {
                    state = WallState.RETRY_WAIT
                    stateStartedAtMs = nowMs
                    wallProgressOverride = 0f
                }
            }

            // The same challenge comes back after the wait; challengeIndex changes only in
            // NEXT_WALL or skipCurrentWall.
            WallState.RETRY_WAIT -> {
                wallProgressOverride = 0f
                if (elapsed(nowMs) >= retryWaitMs) {
                    state = WallState.APPROACHING
                    stateStartedAtMs = nowMs
                }
            }

            // Lasts exactly one tick: it advances the challenge and restarts the approach at this
            // tick's time.
            WallState.NEXT_WALL -> {
                challengeIndex = (challengeIndex + 1) % challenges.size
                state = WallState.APPROACHING
                stateStartedAtMs = nowMs
                wallProgressOverride = 0f
                lastAwardedPoints = 0
            }
        }

        val effectiveWallProgress = wallProgressOverride ?: frame.wallProgress
        frame = buildFrame(
            wallProgress = effectiveWallProgress,
            scaleX = squashX,
            scaleY = squashY,
            successEffectProgress = successEffectProgress,
            justSucceeded = justSucceeded,
            justFailed = justFailed,
        )
        return frame
    }

    /**
     * Walls speed up by 120 ms per cleared wall, with a floor of 1800 ms. For example, 4000 ms
     * with 10 cleared gives 2800 ms, while 19 cleared would give 1720 ms, so 1800 is used.
     * Approaches under 1000 ms are returned unchanged, so the floor never lengthens a short
     * approach.
     */
    private fun approachDurationForScore(): Long {
        if (approachDurationMs < 1_000L) return approachDurationMs
        return (approachDurationMs - clearedWalls * 120L).coerceAtLeast(1_800L)
    }

    /**
     * Clamped at 0 so a clock earlier than the state start gives zero progress instead of a
     * negative ratio.
     */
    private fun elapsed(nowMs: Long): Long = (nowMs - stateStartedAtMs).coerceAtLeast(0L)

    private fun succeed(nowMs: Long) {
        state = WallState.SUCCESS
        stateStartedAtMs = nowMs

        combo += 1
        clearedWalls += 1
        // Fever starts only when the combo equals FEVER_COMBO exactly, so the fifth success in a
        // streak already scores 5 × 2 = 10. Later successes inside the window also get 5 × 2, and
        // a longer streak does not restart the window.
        if (combo == FEVER_COMBO) feverUntilMs = nowMs + FEVER_DURATION_MS
        val multiplier = if (nowMs < feverUntilMs) FEVER_MULTIPLIER else 1
        lastAwardedPoints = combo.coerceAtMost(MAX_COMBO_POINTS) * multiplier
        score += lastAwardedPoints
        bestScore = maxOf(bestScore, score)
    }

    /**
     * Copies the engine fields into a WallFrame. Only the visual values and the one-tick flags are
     * passed in, and the fever fields come from currentNowMs.
     */
    private fun buildFrame(
        wallProgress: Float,
        scaleX: Float = 1f,
        scaleY: Float = 1f,
        successEffectProgress: Float = 0f,
        justSucceeded: Boolean = false,
        justFailed: Boolean = false,
    ): WallFrame {
        return WallFrame(
            state = state,
            challenge = challenges[challengeIndex],
            wallProgress = wallProgress,
            squashX = scaleX,
            squashY = scaleY,
            score = score,
            bestScore = bestScore,
            failureCount = failureCount,
            combo = combo,
            lastAwardedPoints = lastAwardedPoints,
            isFever = currentNowMs < feverUntilMs,
            feverRemainingMs = (feverUntilMs - currentNowMs).coerceAtLeast(0L),
            remainingSkips = remainingSkips,
            successEffectProgress = successEffectProgress,
            justSucceeded = justSucceeded,
            justFailed = justFailed,
        )
    }
}
