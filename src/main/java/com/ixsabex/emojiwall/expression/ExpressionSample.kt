/*
 * Timestamped record of the detected expression and whether a face was present.
 */
package com.ixsabex.emojiwall.expression

data class ExpressionSample(
    val timestampMs: Long,
    val faceDetected: Boolean,
    val expression: ExpressionType,
)
