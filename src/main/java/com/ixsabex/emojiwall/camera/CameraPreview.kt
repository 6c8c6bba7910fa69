/*
 * Shows the camera preview in Compose and drives CameraController from composition. The factory
 * stores the view it creates in state, which starts the effect that binds the camera, and leaving
 * composition unbinds it.
 */
package com.ixsabex.emojiwall.camera

import androidx.camera.view.PreviewView
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.viewinterop.AndroidView
import com.ixsabex.emojiwall.expression.FaceMetrics

@Composable
fun CameraPreview(
    controller: CameraController,
    onMetrics: (FaceMetrics) -> Unit,
    onError: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    val lifecycleOwner = LocalLifecycleOwner.current
    // bind receives wrappers that read these states, so new callbacks take effect without
    // rebinding the camera.
    val latestOnMetrics = rememberUpdatedState(onMetrics)
    val latestOnError = rememberUpdatedState(onError)
    var previewView by remember { mutableStateOf<PreviewView?>(null) }

    AndroidView(
        modifier = modifier,
        factory = { context ->
            PreviewView(context).apply {
                scaleType = PreviewView.ScaleType.FILL_CENTER
                // Mirrors the front-camera preview horizontally.
                scaleX = -1f
                previewView = this
            }
        }
    )

    // Runs bind again when the view, lifecycle owner or controller changes, and bind itself
    // unbinds the previous session.
    LaunchedEffect(previewView, lifecycleOwner, controller) {
        previewView?.let { view ->
            controller.bind(
                owner = lifecycleOwner,
                previewView = view,
                onMetrics = { latestOnMetrics.value(it) },
                onError = { latestOnError.value(it) }
            )
        }
    }

    // Unbinds on disposal, and also unbinds the old controller when a new one is passed in.
    DisposableEffect(controller) {
        onDispose { controller.unbind() }
    }
}
