/*
 * Gauge state for one frame, given as whole percents.
 */
package com.ixsabex.emojiwall.expression

data class TargetClearProgress(
    val similarityPercent: Int,
    val gaugePercent: Int,
    val matchesTarget: Boolean,
)
