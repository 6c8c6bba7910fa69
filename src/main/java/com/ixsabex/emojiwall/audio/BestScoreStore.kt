/*
 * Keeps one best score in private shared preferences; save writes only when the new score beats
 * the stored one, and load returns 0 before any save.
 */
package com.ixsabex.emojiwall.audio

import android.content.Context

class BestScoreStore(context: Context) {
    private val preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    fun load(): Int = preferences.getInt(BEST_SCORE_KEY, 0)

    fun save(score: Int) {
        if (score > load()) {
            preferences.edit().putInt(BEST_SCORE_KEY, score).apply()
        }
    }

    private companion object {
        const val PREFERENCES_NAME = "emoji_wall_progress"
        const val BEST_SCORE_KEY = "best_score"
    }
}
