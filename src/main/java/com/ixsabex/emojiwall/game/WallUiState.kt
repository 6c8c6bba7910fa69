/*
 * Holds one immutable snapshot of the emoji wall game for the UI. Its defaults describe the title
 * screen with no face seen, zero scores and a full timer.
 */
@file:JvmName("WallUiStateKt")

package com.ixsabex.emojiwall.game

import com.ixsabex.emojiwall.expression.ExpressionCandidate
import com.ixsabex.emojiwall.expression.ExpressionType
import com.ixsabex.emojiwall.expression.FaceMetrics

data class WallUiState(
    val screen: WallScreenState = WallScreenState.TITLE,
    val frame: WallFrame? = null,
    val faceDetected: Boolean = false,
    val currentExpression: ExpressionType = ExpressionType.NEUTRAL,
    val metrics: FaceMetrics = FaceMetrics.noFace(0L),
    val candidates: List<ExpressionCandidate> = emptyList(),
    val similarityPercent: Int = 0,
    val clearGaugePercent: Int = 0,
    val remainingTimeMs: Long = GAME_DURATION_MS,
    val cameraError: String? = null,
)

/**
 * Starting value of remainingTimeMs, in milliseconds.
 */
const val GAME_DURATION_MS = 85_917L
