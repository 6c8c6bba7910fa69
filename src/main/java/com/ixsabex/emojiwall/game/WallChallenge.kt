/*
 * One wall's target expression, emoji, instruction text and mirrored-drawing flag.
 */
package com.ixsabex.emojiwall.game

import com.ixsabex.emojiwall.expression.ExpressionType

data class WallChallenge(
    val id: String,
    val expressionType: ExpressionType,
    val emoji: String,
    val instruction: String,
    val mirrorEmoji: Boolean = false,
)
