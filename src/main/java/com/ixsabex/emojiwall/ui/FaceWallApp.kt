/*
 * Hosts the whole app and switches screens on the view model's current screen state. Camera frames
 * reach it from CameraPreview as FaceMetrics, pass through the stabilizer, and go to the view
 * model as expression snapshots. While a round is on screen, a loop feeds the view model the
 * current uptime about every 16 ms, and lifecycle events pause or resume the round. A round starts
 * only once camera permission is granted; otherwise the permission screen is shown and the system
 * request is launched. The stabilizer is reset at every start, skip and exit.
 */
package com.ixsabex.emojiwall.ui

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.SystemClock
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ixsabex.emojiwall.audio.BestScoreStore
import com.ixsabex.emojiwall.camera.CameraController
import com.ixsabex.emojiwall.camera.CameraPreview
import com.ixsabex.emojiwall.expression.ExpressionStabilizer
import com.ixsabex.emojiwall.expression.FaceMetrics
import com.ixsabex.emojiwall.game.WallGameViewModel
import com.ixsabex.emojiwall.game.WallScreenState
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

@Composable
fun FaceWallApp() {
    val context = LocalContext.current
    val viewModel: WallGameViewModel = viewModel()
    val uiState by viewModel.uiState.collectAsState()
    val scope = rememberCoroutineScope()
    val cameraController = remember(context) { CameraController(context) }
    val bestScoreStore = remember(context) { BestScoreStore(context) }
    val stabilizer = remember { ExpressionStabilizer() }
    val lifecycleOwner = LocalLifecycleOwner.current
    // Read once when this state is first remembered; after that, only the launcher result below
    // changes it.
    val permissionGranted = remember {
        mutableStateOf(
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.CAMERA,
            ) == PackageManager.PERMISSION_GRANTED,
        )
    }
    // Stays false until a request is denied with no rationale to show.
    val permanentlyDenied = remember { mutableStateOf(false) }
    val debugEnabled = remember { mutableStateOf(false) }
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { granted ->
        permissionGranted.value = granted
        // If the context is not an Activity, permanentlyDenied stays false.
        val activity = context as? Activity
        // A denial without a rationale to show means the system will no longer ask.
        permanentlyDenied.value = !granted &&
            activity != null &&
            !ActivityCompat.shouldShowRequestPermissionRationale(
                activity,
                Manifest.permission.CAMERA,
            )
        // A grant starts the round at once with the stored best score, so the player does not have
        // to tap start again.
        if (granted) {
            stabilizer.reset()
            viewModel.startGame(SystemClock.uptimeMillis(), bestScoreStore.load())
        } else {
            viewModel.openCameraPermission()
        }
    }

    // Remembered so CameraPreview gets the same callback on each recomposition while viewModel and
    // stabilizer stay the same.
    val onMetrics: (FaceMetrics) -> Unit = remember(viewModel, stabilizer) {
        { metrics: FaceMetrics ->
            viewModel.onExpressionSnapshot(stabilizer.update(metrics))
        }
    }
    val cameraContent: @Composable (Modifier) -> Unit = { modifier ->
        CameraPreview(
            controller = cameraController,
            onMetrics = onMetrics,
            onError = { scope.launch { viewModel.setCameraError(it) } },
            modifier = modifier,
        )
    }

    // Drive the game clock roughly every frame while a round is running.
    LaunchedEffect(uiState.screen) {
        // Keyed on the screen, so leaving GAME cancels this effect and ends the loop, and entering
        // GAME again starts a new one. A 16 ms delay gives at most about 60 ticks a second. Each
        // tick passes the uptime itself, not the time since the last tick.
        if (uiState.screen == WallScreenState.GAME) {
            while (isActive) {
                viewModel.tick(SystemClock.uptimeMillis())
                delay(16L)
            }
        }
    }

    // Keyed on Unit, so the camera is unbound only when FaceWallApp leaves composition, not on
    // screen changes.
    DisposableEffect(Unit) {
        onDispose { cameraController.unbind() }
    }
    // Keyed on the screen so that the observer is registered again with the current uiState.
    // Lifecycle events that arrive outside GAME are ignored.
    DisposableEffect(lifecycleOwner, uiState.screen) {
        val observer = LifecycleEventObserver { _, event ->
            if (uiState.screen == WallScreenState.GAME) {
                when (AudioLifecyclePolicy.forEvent(event)) {
                    AudioLifecycleAction.PAUSE -> viewModel.pauseGame(SystemClock.uptimeMillis())
                    AudioLifecycleAction.RESUME -> viewModel.resumeGame(SystemClock.uptimeMillis())
                    else -> Unit
                }
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    // Used both by the title screen's start button and by the result screen's retry button.
    fun start() {
        stabilizer.reset()
        if (permissionGranted.value) {
            viewModel.startGame(SystemClock.uptimeMillis(), bestScoreStore.load())
        } else {
            // The screen switches to the permission flow before the system dialog opens, so a
            // denial leaves the user on the permission screen.
            viewModel.openCameraPermission()
            permissionLauncher.launch(Manifest.permission.CAMERA)
        }
    }

    when (uiState.screen) {
        WallScreenState.TITLE -> StartScreen(
            onStart = ::start,
            debugEnabled = debugEnabled.value,
            onDebugChanged = { debugEnabled.value = it },
        )
        WallScreenState.CAMERA_PERMISSION -> PermissionScreen(
            permanentlyDenied = permanentlyDenied.value,
            onRequestPermission = { permissionLauncher.launch(Manifest.permission.CAMERA) },
            onBack = viewModel::returnToTitle,
        )
        WallScreenState.GAME -> WallGameScreen(
            uiState = uiState,
            debugEnabled = debugEnabled.value,
            cameraContent = cameraContent,
            onSkipWall = {
                stabilizer.reset()
                viewModel.skipCurrentWall(SystemClock.uptimeMillis())
            },
            onExit = {
                stabilizer.reset()
                viewModel.returnToTitle()
            },
            onSaveBest = bestScoreStore::save,
        )
        // If the state has no frame, the RESULT screen draws nothing.
        WallScreenState.RESULT -> uiState.frame?.let {
            ResultScreen(
                frame = it,
                onRetry = ::start,
                onTitle = viewModel::returnToTitle,
            )
        }
    }
}
