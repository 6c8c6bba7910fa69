/*
 * Plays the game's audio: one MediaPlayer for background music and a ToneGenerator for short event
 * beeps. Callers start, pause and resume the music around play. The tone methods fire fixed tones
 * for fixed durations in milliseconds. release frees both players and clears the music player.
 */
package com.ixsabex.emojiwall.audio

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.ToneGenerator
import com.ixsabex.emojiwall.R

class SoundManager(context: Context) {
    private val toneGenerator = ToneGenerator(AudioManager.STREAM_MUSIC, 92)
    /**
     * Null when MediaPlayer.create fails. Looping is off, so the track plays once, and a later
     * startBgm plays it again from the beginning.
     */
    private var bgmPlayer: MediaPlayer? = MediaPlayer.create(context, R.raw.bgm_musmus_ct_nv_24)
        ?.apply {
            isLooping = false
            setVolume(BGM_VOLUME, BGM_VOLUME)
        }

    fun startBgm() {
        try {
            // Comparing with false skips the start both when the music is already playing and when
            // the player is null.
            if (bgmPlayer?.isPlaying == false) {
                bgmPlayer?.start()
            }
        } catch (_: IllegalStateException) {
            // Player is not in a state that allows starting; ignore.
        }
    }

    fun pauseBgm() {
        try {
            if (bgmPlayer?.isPlaying == true) {
                bgmPlayer?.pause()
            }
        } catch (_: IllegalStateException) {
            // Player is not in a state that allows pausing; ignore.
        }
    }

    fun resumeBgm() {
        startBgm()
    }

    fun playWallIncoming() {
        toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP2, 75)
    }

    fun playSuccess() {
        toneGenerator.startTone(ToneGenerator.TONE_PROP_ACK, 120)
    }

    fun playFailure() {
        toneGenerator.startTone(ToneGenerator.TONE_PROP_NACK, 180)
    }

    fun playFever() {
        toneGenerator.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, 380)
    }

    fun release() {
        bgmPlayer?.release()
        bgmPlayer = null
        toneGenerator.release()
    }

    private companion object {
        const val BGM_VOLUME = 0.35f
    }
}
