package com.ixsabex.emojiwall.game

import com.ixsabex.emojiwall.expression.ExpressionType
import kotlin.random.Random

object ChallengeSelector {
    /**
     * NEUTRAL is left out, so next never returns it. With twelve entries, filtering one still
     * leaves eleven to choose from.
     */
    private val playableExpressions = listOf(
        ExpressionType.SMILE,
        ExpressionType.SMILE_SQUINT,
        ExpressionType.MOUTH_OPEN,
        ExpressionType.SURPRISED,
        ExpressionType.WINK_RIGHT,
        ExpressionType.WINK_LEFT,
        ExpressionType.TONGUE_OUT,
        ExpressionType.WINK_RIGHT_TONGUE,
        ExpressionType.SQUINT_TONGUE,
        ExpressionType.ANGRY,
        ExpressionType.PUCKER,
        ExpressionType.SAD,
    )

    // Once the same expression has come up twice in a row, it is left out so it can't appear a third time.
    fun availableFor(previous: List<ExpressionType>): List<ExpressionType> {
        val last = previous.lastOrNull()
        // Fewer than two previous picks never filters anything.
        val hasTwoInARow = previous.size >= 2 && previous.takeLast(2).all { it == last }
        return if (hasTwoInARow) playableExpressions.filterNot { it == last } else playableExpressions
    }

    fun next(previous: List<ExpressionType>, random: Random = Random.Default): ExpressionType =
        availableFor(previous).random(random)
}
