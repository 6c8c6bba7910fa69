/*
 * Bundles a current expression with candidate scores, face-detection flag and metrics.
 */
package com.ixsabex.emojiwall.expression

data class ExpressionSnapshot(
    val currentExpression: ExpressionType,
    val candidates: List<ExpressionCandidate>,
    val faceDetected: Boolean,
    val metrics: FaceMetrics,
)
