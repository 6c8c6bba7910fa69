/*
 * Runs MainActivity end to end under Robolectric, with the face model's output set through the
 * static FaceLandmarker.face and FaceLandmarker.error fields. play() steps the main looper, the
 * face analysis and the Compose clock together one 33 ms frame at a time. breakWall() builds on it
 * to clear one wall. The tests cover scoring, combo, fever, the bounce-back of a missed wall,
 * skips, exit releasing the music and the camera, pausing in the background, time up with a
 * lasting best score, the debug readings and a face model error. setUp registers the music's media
 * info, captures the MediaPlayer the app creates, grants the camera and clears both static fields.
 */
package com.ixsabex.emojiwall

import android.Manifest
import android.media.MediaPlayer
import android.media.ToneGenerator
import android.os.Looper
import android.os.SystemClock
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import com.google.mediapipe.tasks.vision.facelandmarker.FaceLandmarker
import com.ixsabex.emojiwall.expression.ExpressionType
import com.ixsabex.emojiwall.game.WallGameViewModel
import com.ixsabex.emojiwall.game.WallScreenState
import com.ixsabex.emojiwall.game.WallState
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToneGenerator
import org.robolectric.shadows.util.DataSource

/** The game as MainActivity runs it, with faces set before the stand-in camera. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp")
class GameTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Filled by the create listener in setUp, so the tests can check the app's music player later.
     */
    private var music: MediaPlayer? = null
    /**
     * A getter, so each read asks the provider of the current activity rather than keeping one
     * view model.
     */
    private val game get() = ViewModelProvider(compose.activity)[WallGameViewModel::class.java]
    /**
     * The !! makes a test fail at once if the game has no frame yet.
     */
    private val frame get() = game.uiState.value.frame!!

    @Before
    fun setUp() {
        val bgm = DataSource.toDataSource("android.resource://com.ixsabex.emojiwall/${R.raw.bgm_musmus_ct_nv_24}")
        // Gives the shadow player a duration for the bundled music, so the player the app creates
        // can be prepared and played.
        ShadowMediaPlayer.addMediaInfo(bgm, ShadowMediaPlayer.MediaInfo(600_000, 0))
        ShadowMediaPlayer.setCreateListener { player, _ -> music = player }
        shadowOf(compose.activity.application).grantPermissions(Manifest.permission.CAMERA)
        // These static fields outlive a single test, so each test starts with no face and no
        // error.
        FaceLandmarker.face = null
        FaceLandmarker.error = null
    }

    /** Runs the app's clock in camera frames, each read by the face model before the game ticks. */
    private fun play(ms: Long, until: () -> Boolean = { false }): Boolean {
        val end = SystemClock.uptimeMillis() + ms
        while (SystemClock.uptimeMillis() < end) {
            // One 33 ms frame of app time on the main looper, which lets the camera side deliver
            // its next frame.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33))
            val now = SystemClock.uptimeMillis()
            val deadline = System.nanoTime() + 2_000_000_000L
            // Waits up to 2 s of real time for the analysis of this frame; the wait ends early
            // when the game screen is gone or an error is set, since then no new metrics arrive.
            while (game.uiState.value.screen == WallScreenState.GAME && FaceLandmarker.error == null &&
                game.uiState.value.metrics.timestampMs <= now - 33 && System.nanoTime() < deadline
            ) Thread.sleep(1)
            // The Compose clock is moved only after the analysis has landed, so the game tick sees
            // the new face.
            compose.mainClock.advanceTimeBy(33)
            // Checked after each frame; play returns true as soon as the condition holds and false
            // when the time runs out.
            if (until()) return true
        }
        return false
    }

    private fun start() {
        compose.onNodeWithText("START").performClick()
        compose.waitForIdle()
    }

    /** A relaxed face first, so that the gauge calibrates, then the wall's face until it breaks. */
    private fun breakWall() {
        // The id and score taken here let the waits below see the break and the arrival of the
        // next wall.
        val wall = frame.challenge.id
        val score = frame.score
        FaceLandmarker.face = NEUTRAL
        play(400)
        FaceLandmarker.face = FACES.getValue(frame.challenge.expressionType)
        // The target face is held until the score rises, within 3 s.
        assertTrue(play(3_000) { frame.score > score })
        // A neutral face again, then up to 2 s for a wall with a new id.
        FaceLandmarker.face = NEUTRAL
        assertTrue(play(2_000) { frame.challenge.id != wall })
    }

    private fun tones() = ShadowToneGenerator.getPlayedTones().map { it.type() }

    @Test
    fun wallsBreakIntoComboAndFever() {
        start()
        compose.onNodeWithText(frame.challenge.instruction).assertIsDisplayed()
        compose.onNodeWithText(frame.challenge.emoji).assertIsDisplayed()
        // The emoji is mirrored only for WINK_LEFT.
        assertTrue(frame.challenge.mirrorEmoji == (frame.challenge.expressionType == ExpressionType.WINK_LEFT))
        // Matched as a substring because the milliseconds keep moving; the clock reads 1:25.9 when
        // the game starts.
        compose.onNodeWithText("1:25.9", substring = true).assertIsDisplayed()
        compose.onNodeWithText("SCORE 0").assertIsDisplayed()
        compose.onNodeWithText("SKIP (3)").assertIsDisplayed()
        assertTrue(ToneGenerator.TONE_PROP_BEEP2 in tones())

        breakWall()
        compose.onNodeWithText("SCORE 1").assertIsDisplayed()
        compose.onNodeWithText("1 COMBO").assertIsDisplayed()
        assertTrue(ToneGenerator.TONE_PROP_ACK in tones())
        // Four breaks bring the combo to 4, one short of fever.
        repeat(3) { breakWall() }
        assertFalse(frame.isFever)
        val fifth = frame.challenge.id
        FaceLandmarker.face = NEUTRAL
        play(400)
        FaceLandmarker.face = FACES.getValue(frame.challenge.expressionType)
        // The fifth break is the one that turns fever on.
        assertTrue(play(3_000) { frame.isFever })
        compose.waitForIdle()
        // 1 + 2 + 3 + 4, then combo 5 doubled by FEVER
        compose.onNodeWithText("SCORE 20").assertIsDisplayed()
        // +10 is combo 5 doubled by fever.
        compose.onNodeWithText("+10").assertIsDisplayed()
        compose.onNodeWithText("FEVER", substring = true).assertIsDisplayed()
        assertTrue(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD in tones())
        assertTrue(play(2_000) { frame.challenge.id != fifth })
    }

    @Test
    fun anUnmatchedWallBouncesBackAndComesAgain() {
        start()
        breakWall()
        val wall = frame.challenge.id
        // Without a matching face the wall bounces back within 5 s, and the combo is gone.
        assertTrue(play(5_000) { frame.state == WallState.BOUNCING_BACK })
        compose.waitForIdle()
        compose.onNodeWithText("1 COMBO").assertDoesNotExist()
        assertTrue(ToneGenerator.TONE_PROP_NACK in tones())
        assertTrue(play(1_000) { frame.state == WallState.APPROACHING })
        // The bounced wall comes back with the same id.
        assertEquals(wall, frame.challenge.id)
        compose.onNodeWithText(frame.challenge.instruction).assertIsDisplayed()
    }

    @Test
    fun threeSkipsThenExitLetsTheCameraGo() {
        start()
        // Each pass clicks the button showing left + 1, expects it to show left, and expects a new
        // wall: 3 to 2, 2 to 1, 1 to 0.
        for (left in 2 downTo 0) {
            val wall = frame.challenge.id
            compose.onNodeWithText("SKIP (${left + 1})").performClick()
            compose.onNodeWithText("SKIP ($left)").assertIsDisplayed()
            assertNotEquals(wall, frame.challenge.id)
        }
        val wall = frame.challenge.id
        // A disabled button ignores the click, so the wall and the score stay as they were.
        compose.onNodeWithText("SKIP (0)").assertIsNotEnabled().performClick()
        assertEquals(wall, frame.challenge.id)
        assertEquals(0, frame.score)

        // The player is kept before exit, since after exit it is checked for release.
        val player = music!!
        compose.onNodeWithText("EXIT").performClick()
        compose.onNodeWithText("START").assertIsDisplayed()
        // END is the shadow player's state after release.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).state)
        FaceLandmarker.face = NEUTRAL
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        // A face is set and time passes after exit, with a real-time pause for background work,
        // yet no face may be reported, which shows the camera no longer feeds the analysis.
        Thread.sleep(100)
        assertFalse(game.uiState.value.faceDetected)
    }

    @Test
    fun musicAndGameClockPauseInTheBackground() {
        start()
        play(300)
        assertTrue(music!!.isPlaying)
        // STARTED moves the activity out of resumed, which must stop the music.
        compose.activityRule.scenario.moveToState(Lifecycle.State.STARTED)
        assertFalse(music!!.isPlaying)
        compose.mainClock.advanceTimeBy(50)
        val left = game.uiState.value.remainingTimeMs
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        compose.mainClock.advanceTimeBy(50)
        // Five seconds in the background leave the remaining time exactly where it was.
        assertEquals(left, game.uiState.value.remainingTimeMs)
        compose.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        assertTrue(music!!.isPlaying)
        play(500)
        // After resume, 500 ms of play must take between 400 and 700 ms off the clock.
        assertTrue(game.uiState.value.remainingTimeMs in (left - 700)..(left - 400))
    }

    private fun runOutTheClock() {
        // Ninety seconds is longer than the whole round.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90))
        compose.mainClock.advanceTimeBy(50)
        compose.onNodeWithText("TIME UP!").assertIsDisplayed()
    }

    @Test
    fun timeUpShowsTheResultAndTheBestIsKept() {
        start()
        breakWall()
        runOutTheClock()
        // The result screen shows the final score of 1.
        compose.onNodeWithText("1").assertIsDisplayed()
        compose.onNodeWithText("BEST 1").assertIsDisplayed()
        compose.onNodeWithText("RETRY").performClick()
        compose.onNodeWithText("SCORE 0").assertIsDisplayed()
        compose.onNodeWithText("BEST 1").assertIsDisplayed()
        runOutTheClock()
        compose.onNodeWithText("TITLE").performClick()
        compose.onNodeWithText("START").assertIsDisplayed()

        // A fresh activity after closing this one must still load a best of 1.
        compose.activityRule.scenario.close()
        ActivityScenario.launch(MainActivity::class.java).use {
            start()
            compose.onNodeWithText("BEST 1").assertIsDisplayed()
        }
    }

    @Test
    fun debugShowsWhatTheCameraReads() {
        // The only toggleable node on the title screen is the debug switch.
        compose.onNode(isToggleable()).performClick().assertIsOn()
        start()
        compose.onNodeWithText("顔をカメラに映してね").assertIsDisplayed()
        FaceLandmarker.face = mapOf("jawOpen" to 0.6f)
        assertTrue(play(1_000) { game.uiState.value.currentExpression == ExpressionType.MOUTH_OPEN })
        compose.waitForIdle()
        compose.onNodeWithText("顔をカメラに映してね").assertDoesNotExist()
        compose.onNodeWithText("EXPRESSION MOUTH_OPEN").assertIsDisplayed()
        compose.onNodeWithText("mouthOpen 0.6", substring = true).assertIsDisplayed()
        compose.onNodeWithText("MOUTH_OPEN 0.60 / 0.58").assertIsDisplayed()

        FaceLandmarker.face = NEUTRAL
        play(400)
        FaceLandmarker.face = FACES.getValue(frame.challenge.expressionType)
        // The gauge is caught part way, between 30 and 99, so the CLEAR text is checked while it
        // is still filling.
        assertTrue(play(600) { game.uiState.value.clearGaugePercent in 30..99 })
        compose.waitForIdle()
        compose.onNodeWithText("CLEAR ${game.uiState.value.clearGaugePercent}%", substring = true).assertIsDisplayed()
    }

    @Test
    fun aFaceModelErrorShows() {
        start()
        // The error's message is shown on the game screen.
        FaceLandmarker.error = RuntimeException("face model failed")
        play(100)
        compose.onNodeWithText("face model failed").assertIsDisplayed()
    }

    private companion object {
        /**
         * A detected face with every signal at zero.
         */
        val NEUTRAL = mapOf("jawOpen" to 0f)
        /**
         * Blendshape values that reach each target type; a wink named for one side sets the blink
         * key of the other side.
         */
        val FACES = mapOf(
            ExpressionType.SMILE to mapOf("mouthSmileLeft" to 0.9f, "mouthSmileRight" to 0.9f),
            ExpressionType.SMILE_SQUINT to mapOf("mouthSmileLeft" to 0.9f, "mouthSmileRight" to 0.9f, "eyeSquintLeft" to 0.9f, "eyeSquintRight" to 0.9f),
            ExpressionType.MOUTH_OPEN to mapOf("jawOpen" to 0.9f),
            ExpressionType.SURPRISED to mapOf("jawOpen" to 0.9f, "eyeWideLeft" to 0.9f, "eyeWideRight" to 0.9f),
            ExpressionType.WINK_RIGHT to mapOf("eyeBlinkLeft" to 0.9f),
            ExpressionType.WINK_LEFT to mapOf("eyeBlinkRight" to 0.9f),
            ExpressionType.TONGUE_OUT to mapOf("tongueOut" to 0.9f),
            ExpressionType.WINK_RIGHT_TONGUE to mapOf("eyeBlinkLeft" to 0.9f, "tongueOut" to 0.9f),
            ExpressionType.SQUINT_TONGUE to mapOf("eyeSquintLeft" to 0.9f, "eyeSquintRight" to 0.9f, "tongueOut" to 0.9f),
            ExpressionType.ANGRY to mapOf("browDownLeft" to 0.9f, "browDownRight" to 0.9f, "mouthPressLeft" to 0.9f, "mouthPressRight" to 0.9f),
            ExpressionType.PUCKER to mapOf("mouthPucker" to 0.9f),
            ExpressionType.SAD to mapOf("mouthFrownLeft" to 0.9f, "mouthFrownRight" to 0.9f),
        )
    }
}
