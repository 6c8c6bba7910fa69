/*
 * Immutable snapshot bundling the wall state, current challenge, animation values, scoring, fever
 * and skip counters, plus success and failure flags defaulting to false.
 */
package com.ixsabex.emojiwall.game

data class WallFrame(
    val state: WallState,
    val challenge: WallChallenge,
    val wallProgress: Float,
    val squashX: Float,
    val squashY: Float,
    val score: Int,
    val bestScore: Int,
    val failureCount: Int,
    val combo: Int,
    val lastAwardedPoints: Int,
    val isFever: Boolean,
    val feverRemainingMs: Long,
    val remainingSkips: Int,
    val successEffectProgress: Float = 0f,
    val justSucceeded: Boolean = false,
    val justFailed: Boolean = false,
)
