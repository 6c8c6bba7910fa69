/*
 * Connects the front camera to face-landmark analysis. bind tears down any earlier session and
 * starts a fresh FaceLandmarkerProcessor with the caller's callbacks. It then fetches the camera
 * provider asynchronously and binds a preview and an analysis use case to the lifecycle owner.
 * Each analysis frame goes to the processor on a dedicated thread. unbind reverses these steps,
 * and both methods share the provider, analysis, executor and processor fields.
 */
package com.ixsabex.emojiwall.camera

import android.content.Context
import android.view.Surface
import androidx.camera.core.AspectRatio
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import com.ixsabex.emojiwall.expression.FaceMetrics
import com.ixsabex.emojiwall.face.FaceLandmarkerProcessor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class CameraController(private val context: Context) {
    private var provider: ProcessCameraProvider? = null
    private var analysis: ImageAnalysis? = null
    private var executor: ExecutorService? = null
    private var processor: FaceLandmarkerProcessor? = null

    fun bind(
        owner: LifecycleOwner,
        previewView: PreviewView,
        onMetrics: (FaceMetrics) -> Unit,
        onError: (String) -> Unit
    ) {
        // Clearing the previous session first keeps a second bind from leaving an old processor
        // and executor running.
        unbind()
        // A single thread hands frames to the processor in order, never concurrently.
        val analysisExecutor = Executors.newSingleThreadExecutor().also { executor = it }
        val faceProcessor = FaceLandmarkerProcessor(context.applicationContext)
        processor = faceProcessor
        faceProcessor.start(onMetrics, onError)

        val providerFuture = ProcessCameraProvider.getInstance(context)
        providerFuture.addListener(
            {
                try {
                    val cameraProvider = providerFuture.get()
                    provider = cameraProvider
                    // Falls back to natural rotation when the view is not yet attached to a
                    // display.
                    val target = previewView.display?.rotation ?: Surface.ROTATION_0
                    val preview = Preview.Builder()
                        .setTargetAspectRatio(AspectRatio.RATIO_4_3)
                        .setTargetRotation(target)
                        .build()
                    // Keeping only the latest frame drops frames while the processor is busy, and
                    // RGBA is the format that process receives.
                    val analyzer = ImageAnalysis.Builder()
                        .setTargetAspectRatio(AspectRatio.RATIO_4_3)
                        .setTargetRotation(target)
                        .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                        .setOutputImageFormat(ImageAnalysis.OUTPUT_IMAGE_FORMAT_RGBA_8888)
                        .build()
                        .also { imageAnalysis ->
                            imageAnalysis.setAnalyzer(analysisExecutor) { proxy ->
                                faceProcessor.process(proxy)
                            }
                        }

                    // Unbinds every use case already on the provider so only this preview and
                    // analyzer stay bound.
                    cameraProvider.unbindAll()
                    cameraProvider.bindToLifecycle(
                        owner,
                        CameraSelector.DEFAULT_FRONT_CAMERA,
                        preview,
                        analyzer
                    )
                    preview.setSurfaceProvider(previewView.surfaceProvider)
                    analysis = analyzer
                } catch (e: Exception) {
                    // Any failure, including the provider lookup, reaches onError instead of being
                    // thrown on the main thread.
                    onError("Front camera binding failed: ${e.message ?: "unknown error"}")
                }
            },
            ContextCompat.getMainExecutor(context)
        )
    }

    fun unbind() {
        // The analyzer is cleared first so no new frames reach the processor before it is closed,
        // and shutdown lets a frame already in progress finish.
        analysis?.clearAnalyzer()
        analysis = null
        provider?.unbindAll()
        provider = null
        processor?.close()
        processor = null
        executor?.shutdown()
        executor = null
    }
}
