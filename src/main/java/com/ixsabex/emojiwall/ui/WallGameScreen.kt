/*
 * Draws one round of play on top of the camera feed: a central wall card whose size and fade come
 * from the frame, and a full-screen overlay with time, score, combo, fever, the clear gauge and
 * the skip button. Everything but the camera waits for uiState.frame, so the sound effects keyed
 * on the frame start only once a frame exists. The sound manager is shared by three effects: one
 * starts the music and hands back its release, one forwards lifecycle events, and one plays tones
 * when the wall changes. User actions go back only through onSkipWall, onExit and onSaveBest.
 */
package com.ixsabex.emojiwall.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.LifecycleEventObserver
import com.ixsabex.emojiwall.audio.SoundManager
import com.ixsabex.emojiwall.game.WallState
import com.ixsabex.emojiwall.game.WallUiState

/**
 * The running game over the camera preview. It owns the game's SoundManager: the music plays while
 * this screen is shown and follows the activity's pause and resume, and the tones follow the wall.
 */
@Composable
fun WallGameScreen(
    uiState: WallUiState,
    debugEnabled: Boolean,
    cameraContent: @Composable (Modifier) -> Unit,
    onSkipWall: () -> Unit,
    onExit: () -> Unit,
    onSaveBest: (Int) -> Unit,
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // remember keyed on the context keeps one SoundManager across recompositions, and the effects
    // below are keyed on that instance, so a new context builds a new manager and restarts them.
    val soundManager = remember(context) { SoundManager(context) }
    // The block must end with a DisposableEffectResult; SoundReleaseEffect is that result, so its
    // disposal runs when the screen leaves composition or the manager instance changes.
    DisposableEffect(soundManager) {
        soundManager.startBgm()
        SoundReleaseEffect(soundManager)
    }
    // Keyed on both the owner and the manager, so a new lifecycle owner gets its own observer;
    // AudioLifecyclePolicy turns each event into PAUSE, RESUME or null, and null leaves the music
    // as it is.
    DisposableEffect(lifecycleOwner, soundManager) {
        val observer = LifecycleEventObserver { _, event ->
            when (AudioLifecyclePolicy.forEvent(event)) {
                AudioLifecycleAction.PAUSE -> soundManager.pauseBgm()
                AudioLifecycleAction.RESUME -> soundManager.resumeBgm()
                null -> Unit
            }
        }
        // The observer is added before the dispose result is built, so that result has a
        // registered observer to act on when the keys change or the screen goes away.
        lifecycleOwner.lifecycle.addObserver(observer)
        ObserverDisposeEffect(lifecycleOwner, observer)
    }

    // Children of a Box draw in order, so the camera goes first and the wall and the overlay sit
    // on top of it.
    Box(modifier = Modifier.fillMaxSize().background(WallColors.ink)) {
        cameraContent(Modifier.fillMaxSize())
        // Without a frame only the camera is drawn; the wall, the overlay and every frame-keyed
        // effect below are skipped until the game has produced one.
        val frame = uiState.frame ?: return@Box

        // A phase lasts many ticks, so keying on it sounds each tone once even when the one frame
        // that carries justSucceeded or justFailed is never drawn.
        LaunchedEffect(frame.state, frame.challenge.id) {
            // The challenge id in the key restarts the effect even when the state is unchanged, so
            // a next wall that is again APPROACHING plays its tone again.
            when (frame.state) {
                WallState.APPROACHING -> soundManager.playWallIncoming()
                WallState.SUCCESS -> soundManager.playSuccess()
                WallState.BOUNCING_BACK -> soundManager.playFailure()
                else -> Unit
            }
        }
        // The effect reruns on both edges of isFever, but only the switch to true plays a tone.
        LaunchedEffect(frame.isFever) {
            if (frame.isFever) soundManager.playFever()
        }
        // Runs on the first frame and on every change of bestScore, handing the value to the
        // caller.
        LaunchedEffect(frame.bestScore) { onSaveBest(frame.bestScore) }

        // The wall starts small and far away and fills the screen as it arrives; on a break it
        // grows and fades while successEffectProgress runs.
        val success = frame.successEffectProgress
        Column(
            modifier = Modifier
                .align(Alignment.Center)
                .size(width = 280.dp, height = 320.dp)
                .graphicsLayer {
                    // Example: wallProgress 0 gives 0.3 and wallProgress 1 gives 1.0; with success
                    // at 1 that becomes 1.5 and alpha 0, so a broken wall ends half again as large
                    // and invisible.
                    val scale = (0.3f + 0.7f * frame.wallProgress) * (1f + 0.5f * success)
                    // The squash factors bend the one base scale differently on each axis.
                    scaleX = scale * frame.squashX
                    scaleY = scale * frame.squashY
                    alpha = 1f - success
                }
                .background(WallColors.purple, RoundedCornerShape(18.dp))
                .border(4.dp, if (frame.isFever) WallColors.yellow else WallColors.cream, RoundedCornerShape(18.dp))
                .padding(16.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // A negative scaleX draws the emoji mirrored; GameTest expects mirrorEmoji to be true
            // only for WINK_LEFT.
            Text(
                frame.challenge.emoji,
                fontSize = 110.sp,
                modifier = Modifier.graphicsLayer { scaleX = if (frame.challenge.mirrorEmoji) -1f else 1f },
            )
            Spacer(Modifier.height(12.dp))
            Text(
                frame.challenge.instruction,
                color = WallColors.cream,
                fontSize = 18.sp,
                fontWeight = FontWeight.Black,
                textAlign = TextAlign.Center,
            )
        }

        // systemBarsPadding keeps the readouts and the skip button clear of the status and
        // navigation bars.
        Column(modifier = Modifier.fillMaxSize().systemBarsPadding().padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    Text("TIME", color = WallColors.muted, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                    // The time comes from uiState, not from the frame, and formatTime turns it
                    // into minutes, seconds and milliseconds.
                    Text(formatTime(uiState.remainingTimeMs), color = WallColors.cream, fontSize = 24.sp, fontWeight = FontWeight.Black)
                }
                Column(horizontalAlignment = Alignment.End) {
                    Text("SCORE ${frame.score}", color = WallColors.yellow, fontSize = 22.sp, fontWeight = FontWeight.Black)
                    Text("BEST ${frame.bestScore}", color = WallColors.cyan, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                }
                Spacer(Modifier.width(12.dp))
                OutlinedButton(onClick = onExit) { Text("EXIT", color = WallColors.cream, fontWeight = FontWeight.Black) }
            }
            Spacer(Modifier.height(8.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                if (frame.combo > 0) {
                    Text("${frame.combo} COMBO", color = WallColors.cyan, fontSize = 18.sp, fontWeight = FontWeight.Black)
                    Spacer(Modifier.width(12.dp))
                }
                if (frame.isFever) {
                    // Adding 999 before the integer division rounds up: 1 ms and 1000 ms both read
                    // 1s, and 1001 ms reads 2s, so the label never shows 0s while fever is still
                    // running.
                    Text(
                        "FEVER ×2 ${(frame.feverRemainingMs + 999) / 1_000}s",
                        color = WallColors.ink,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Black,
                        modifier = Modifier.background(WallColors.yellow, RoundedCornerShape(8.dp)).padding(horizontal = 8.dp),
                    )
                }
            }
            // Only a positive award is shown, so a frame with nothing awarded draws no number.
            if (frame.lastAwardedPoints > 0) {
                Text("+${frame.lastAwardedPoints}", color = WallColors.yellow, fontSize = 40.sp, fontWeight = FontWeight.Black)
            }
            if (debugEnabled) {
                DebugReadings(uiState)
            }

            // The weighted spacer takes up the free height and pushes the hint, the gauge and the
            // skip button to the bottom.
            Spacer(Modifier.weight(1f))
            // This hint shows only while uiState reports no face.
            if (!uiState.faceDetected) {
                Text("顔をカメラに映してね", color = WallColors.cream, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            }
            uiState.cameraError?.let { Text(it, color = WallColors.coral, fontSize = 14.sp, fontWeight = FontWeight.Bold) }
            Spacer(Modifier.height(8.dp))
            Text(
                "CLEAR ${uiState.clearGaugePercent}%   MATCH ${uiState.similarityPercent}%",
                color = WallColors.cream,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
            )
            // The percent becomes the 0–1 fraction the indicator expects, so 50 draws half the
            // bar.
            LinearProgressIndicator(
                progress = { uiState.clearGaugePercent / 100f },
                modifier = Modifier.fillMaxWidth().height(12.dp),
                color = WallColors.cyan,
                trackColor = WallColors.muted,
            )
            Spacer(Modifier.height(12.dp))
            // With no skips left the button is disabled, so its click never reaches onSkipWall.
            Button(
                onClick = onSkipWall,
                enabled = frame.remainingSkips > 0,
                colors = ButtonDefaults.buttonColors(containerColor = WallColors.coral, contentColor = WallColors.ink),
                modifier = Modifier.fillMaxWidth().height(52.dp),
            ) {
                Text("SKIP (${frame.remainingSkips})", fontWeight = FontWeight.Black)
            }
        }
    }
}

/**
 * Debug panel on its own background: the stabilized expression, the raw face metrics to two
 * decimals, and one line per candidate with its score over its threshold, drawn yellow when the
 * candidate is above its threshold and muted otherwise.
 */
@Composable
private fun DebugReadings(uiState: WallUiState) {
    val m = uiState.metrics
    Column(modifier = Modifier.background(Color(0xB3101522)).padding(8.dp)) {
        Text("EXPRESSION ${uiState.currentExpression}", color = WallColors.cyan, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        Text(
            "smile %.2f  mouthOpen %.2f  blink L %.2f R %.2f\nbrowDown %.2f  squint %.2f  press %.2f  tongue %.2f\npucker %.2f  frown %.2f  eyeWide %.2f".format(
                m.smile, m.mouthOpen, m.leftBlink, m.rightBlink, m.browDown, m.eyeSquint, m.mouthPress,
                m.tongueOut, m.mouthPucker, m.mouthFrown, m.eyeWide,
            ),
            color = WallColors.cream,
            fontSize = 11.sp,
        )
        uiState.candidates.forEach { candidate ->
            Text(
                "${candidate.type} %.2f / %.2f".format(candidate.score, candidate.threshold),
                color = if (candidate.isAboveThreshold) WallColors.yellow else WallColors.muted,
                fontSize = 11.sp,
            )
        }
    }
}

/** 85_917 ms reads 1:25.917. */
private fun formatTime(ms: Long): String = "%d:%02d.%03d".format(ms / 60_000, ms / 1_000 % 60, ms % 1_000)
