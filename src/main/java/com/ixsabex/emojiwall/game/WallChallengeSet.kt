/*
 * Builds a list of wall challenges from one shared Random: expressions are drawn one at a time
 * through ChallengeSelector, each draw seeing the picks so far, and each expression is then paired
 * with a randomly picked emoji and a fixed instruction.
 */
package com.ixsabex.emojiwall.game

import com.ixsabex.emojiwall.expression.ExpressionType
import kotlin.random.Random

object WallChallengeSet {
    fun default(random: Random = Random.Default, count: Int = 64): List<WallChallenge> {
        // A count of zero or less throws IllegalArgumentException.
        require(count > 0)
        val expressions = mutableListOf<ExpressionType>()
        // Passing the growing list lets ChallengeSelector drop an expression that has already come
        // up twice in a row, so SMILE, SMILE rules out a third SMILE.
        repeat(count) { expressions += ChallengeSelector.next(expressions, random) }
        // Ids are 1-based, so index 0 becomes wall-1; the emoji picks draw from the same Random
        // only after every expression has been chosen.
        return expressions.mapIndexed { index, type ->
            WallChallenge(
                id = "wall-${index + 1}",
                expressionType = type,
                emoji = emojis(type).random(random),
                instruction = instruction(type),
                // The left wink reuses the wink emoji, shown mirrored.
                mirrorEmoji = type == ExpressionType.WINK_LEFT,
            )
        }
    }

    /**
     * default never reaches the NEUTRAL branch here or in instruction, since ChallengeSelector's
     * list leaves NEUTRAL out.
     */
    private fun emojis(type: ExpressionType): List<String> = when (type) {
        ExpressionType.SMILE -> listOf("😀", "😃", "😄", "😁", "😊", "🙂")
        ExpressionType.SMILE_SQUINT -> listOf("😆")
        ExpressionType.MOUTH_OPEN -> listOf("😮", "😯")
        ExpressionType.SURPRISED -> listOf("😲")
        ExpressionType.WINK_RIGHT, ExpressionType.WINK_LEFT -> listOf("😉")
        ExpressionType.TONGUE_OUT -> listOf("😛")
        ExpressionType.WINK_RIGHT_TONGUE -> listOf("😜")
        ExpressionType.SQUINT_TONGUE -> listOf("😝")
        ExpressionType.ANGRY -> listOf("😠", "😡")
        ExpressionType.PUCKER -> listOf("😗")
        ExpressionType.SAD -> listOf("🙁", "☹️")
        ExpressionType.NEUTRAL -> listOf("😐")
    }

    private fun instruction(type: ExpressionType): String = when (type) {
        ExpressionType.SMILE -> "にっこり笑って！"
        ExpressionType.SMILE_SQUINT -> "目を細めて笑って！"
        ExpressionType.MOUTH_OPEN -> "口を大きく開けて！"
        ExpressionType.SURPRISED -> "目と口を大きく開けて！"
        ExpressionType.WINK_RIGHT -> "右目をウインク！"
        ExpressionType.WINK_LEFT -> "左目をウインク！"
        ExpressionType.TONGUE_OUT -> "べろを出して！"
        ExpressionType.WINK_RIGHT_TONGUE -> "右目をウインクしてべろを出して！"
        ExpressionType.SQUINT_TONGUE -> "目を細めてべろを出して！"
        ExpressionType.ANGRY -> "怒った顔を作って！"
        ExpressionType.PUCKER -> "口をすぼめて！"
        ExpressionType.SAD -> "悲しい顔を作って！"
        ExpressionType.NEUTRAL -> "顔をカメラに映してね"
    }
}
