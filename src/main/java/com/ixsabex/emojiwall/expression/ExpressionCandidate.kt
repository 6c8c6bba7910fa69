/*
 * Pairs an expression score with the threshold it must meet or exceed.
 */
package com.ixsabex.emojiwall.expression

data class ExpressionCandidate(
    val type: ExpressionType,
    val score: Float,
    val threshold: Float,
) {
    val isAboveThreshold: Boolean
        get() = score >= threshold
}
