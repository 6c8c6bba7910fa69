/*
 * Calls release on the sound manager when the enclosing DisposableEffect leaves composition or
 * restarts because its keys changed.
 */
package com.ixsabex.emojiwall.ui

import androidx.compose.runtime.DisposableEffectResult
import com.ixsabex.emojiwall.audio.SoundManager

class SoundReleaseEffect(private val soundManager: SoundManager) : DisposableEffectResult {
    override fun dispose() {
        soundManager.release()
    }
}
