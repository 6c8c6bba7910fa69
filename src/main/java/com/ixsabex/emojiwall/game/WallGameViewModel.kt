/*
 * Connects expression snapshots and a periodic clock to WallGameEngine and publishes the result as
 * a WallUiState flow. onExpressionSnapshot updates the target clear gauge and a bounded sample
 * window. tick reads that window and the latest face and gauge values from the UI state, feeds
 * them to the engine on a game clock that excludes paused time, and ends the round when time runs
 * out. sampleLock guards the window wherever it is read or changed. tick does nothing until
 * startGame sets the screen to GAME.
 */
package com.ixsabex.emojiwall.game

import androidx.lifecycle.ViewModel
import com.ixsabex.emojiwall.expression.ExpressionSample
import com.ixsabex.emojiwall.expression.ExpressionSnapshot
import com.ixsabex.emojiwall.expression.ExpressionType
import com.ixsabex.emojiwall.expression.FaceMetrics
import com.ixsabex.emojiwall.expression.TargetClearGauge
import com.ixsabex.emojiwall.expression.TargetClearProgress
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class WallGameViewModel(
    challenges: List<WallChallenge> = WallChallengeSet.default(),
) : ViewModel() {
    private companion object {
        const val SAMPLE_WINDOW_SIZE = 10
    }

    private val engine = WallGameEngine(challenges)
    /**
     * A sliding window of the latest samples; the engine decides failure from its size alone.
     */
    private val samples = ArrayDeque<ExpressionSample>()
    private val targetClearGauge = TargetClearGauge()
    private val sampleLock = Any()
    private val _uiState = MutableStateFlow(WallUiState())
    val uiState: StateFlow<WallUiState> = _uiState.asStateFlow()

    private var gameStartedAtMs: Long = 0L
    private var pausedAtMs: Long? = null
    /**
     * pausedAtMs is non-null only while paused, and totalPausedMs sums finished pauses so
     * gameClockMs can subtract them.
     */
    private var totalPausedMs: Long = 0L

    fun openCameraPermission() {
        _uiState.value = _uiState.value.copy(
            screen = WallScreenState.CAMERA_PERMISSION,
            cameraError = null,
        )
    }

    fun startGame(nowMs: Long, bestScore: Int) {
        synchronized(sampleLock) { samples.clear() }
        targetClearGauge.reset()
        val frame = engine.start(nowMs, bestScore)
        gameStartedAtMs = nowMs
        pausedAtMs = null
        totalPausedMs = 0L
        // 制限時間 1分25秒917
        _uiState.value = WallUiState(
            screen = WallScreenState.GAME,
            frame = frame,
            remainingTimeMs = GAME_DURATION_MS,
        )
    }

    fun onExpressionSnapshot(snapshot: ExpressionSnapshot) {
        val challenge = _uiState.value.frame?.challenge
        val targetExpression = challenge?.expressionType
        // The gauge gets the snapshot's candidate of the target type, or null if there is none;
        // with no challenge on screen the gauge is reset instead.
        val progress: TargetClearProgress? = if (challenge != null) {
            targetClearGauge.update(
                timestampMs = snapshot.metrics.timestampMs,
                challengeId = challenge.id,
                faceDetected = snapshot.faceDetected,
                candidate = snapshot.candidates.firstOrNull { candidate ->
                    candidate.type == challenge.expressionType
                },
            )
        } else {
            targetClearGauge.reset()
            null
        }

        val sample = ExpressionSample(
            timestampMs = snapshot.metrics.timestampMs,
            faceDetected = snapshot.faceDetected,
            expression = when {
                // A sample is labelled with the target expression only when the gauge reports a
                // match; every other reading is stored as NEUTRAL.
                progress?.matchesTarget == true -> requireNotNull(targetExpression)
                else -> ExpressionType.NEUTRAL
            },
        )

        synchronized(sampleLock) {
            samples.addLast(sample)
            // Drops the oldest entries so at most SAMPLE_WINDOW_SIZE samples remain.
            while (samples.size > SAMPLE_WINDOW_SIZE) samples.removeFirst()
        }

        // Runs for every snapshot on any screen, so the latest face and gauge values are ready for
        // the next tick.
        _uiState.value = _uiState.value.copy(
            faceDetected = snapshot.faceDetected,
            currentExpression = snapshot.currentExpression,
            metrics = snapshot.metrics,
            candidates = snapshot.candidates,
            similarityPercent = progress?.similarityPercent ?: 0,
            clearGaugePercent = progress?.gaugePercent ?: 0,
        )
    }

    fun tick(nowMs: Long) {
        val state = _uiState.value
        if (state.screen != WallScreenState.GAME) return

        val gameNowMs = gameClockMs(nowMs)
        val remainingTimeMs = (GAME_DURATION_MS - (gameNowMs - gameStartedAtMs)).coerceAtLeast(0L)
        // Once time runs out the engine is no longer ticked, and RESULT keeps the last frame.
        if (remainingTimeMs == 0L) {
            _uiState.value = state.copy(
                screen = WallScreenState.RESULT,
                remainingTimeMs = 0L,
            )
            return
        }

        val latestSamples = synchronized(sampleLock) { samples.toList() }
        val frame = engine.tick(
            nowMs = gameNowMs,
            faceDetected = state.faceDetected,
            expression = state.currentExpression,
            samples = latestSamples,
            clearGaugePercent = state.clearGaugePercent,
        )
        // A new challenge id means the wall advanced, so old samples and gauge progress belong to
        // the previous target; both are cleared and the shown percentages drop to 0.
        val challengeChanged = frame.challenge.id != state.frame?.challenge?.id
        if (challengeChanged) {
            synchronized(sampleLock) { samples.clear() }
            targetClearGauge.reset()
        }

        _uiState.value = state.copy(
            frame = frame,
            similarityPercent = if (challengeChanged) 0 else state.similarityPercent,
            clearGaugePercent = if (challengeChanged) 0 else state.clearGaugePercent,
            remainingTimeMs = remainingTimeMs,
        )
    }

    fun skipCurrentWall(nowMs: Long) {
        synchronized(sampleLock) { samples.clear() }
        targetClearGauge.reset()
        // Samples, gauge and face readings are cleared first, so the next tick does not judge the
        // new wall with the old target's full gauge. The metrics use raw nowMs, while the engine
        // gets the game clock.
        val frame = engine.skipCurrentWall(gameClockMs(nowMs))
        _uiState.value = _uiState.value.copy(
            frame = frame,
            faceDetected = false,
            currentExpression = ExpressionType.NEUTRAL,
            metrics = FaceMetrics.noFace(nowMs),
            candidates = emptyList(),
            similarityPercent = 0,
            clearGaugePercent = 0,
        )
    }

    fun returnToTitle() {
        synchronized(sampleLock) { samples.clear() }
        targetClearGauge.reset()
        _uiState.value = WallUiState()
    }

    fun pauseGame(nowMs: Long) {
        // Ignored outside GAME and while already paused, so a repeated pause does not move the
        // pause start.
        if (_uiState.value.screen != WallScreenState.GAME || pausedAtMs != null) return
        pausedAtMs = nowMs
    }

    fun resumeGame(nowMs: Long) {
        val pausedAt = pausedAtMs ?: return
        // A resume time earlier than the pause start adds nothing.
        totalPausedMs += (nowMs - pausedAt).coerceAtLeast(0L)
        pausedAtMs = null
    }

    fun setCameraError(message: String) {
        _uiState.value = _uiState.value.copy(cameraError = message)
    }

    /**
     * While paused the clock stays at the pause start. Example: paused at 10000 with 2000 ms
     * paused before, it reads 8000. Resuming at 13000 raises the total to 5000, so it reads 8000
     * again and runs on from there.
     */
    private fun gameClockMs(nowMs: Long): Long =
        (pausedAtMs ?: nowMs) - totalPausedMs
}
