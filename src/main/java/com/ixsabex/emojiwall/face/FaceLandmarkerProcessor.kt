/*
 * Feeds camera frames to a MediaPipe face landmarker running in live-stream mode and reports
 * blendshape-based FaceMetrics through callbacks. start builds the landmarker and stores the
 * callbacks. process converts each RGBA frame into an upright, mirrored bitmap and submits it
 * asynchronously, and onResult maps the returned blendshapes through FaceMetricsMapper. close
 * releases the landmarker and drops the callbacks, so results that arrive afterwards are
 * discarded. Without a successful start, process submits nothing.
 */
package com.ixsabex.emojiwall.face

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.os.SystemClock
import androidx.camera.core.ImageProxy
import com.google.mediapipe.framework.image.BitmapImageBuilder
import com.google.mediapipe.framework.image.MPImage
import com.google.mediapipe.tasks.core.BaseOptions
import com.google.mediapipe.tasks.vision.core.RunningMode
import com.google.mediapipe.tasks.vision.facelandmarker.FaceLandmarker
import com.google.mediapipe.tasks.vision.facelandmarker.FaceLandmarkerResult
import com.ixsabex.emojiwall.expression.FaceMetrics

class FaceLandmarkerProcessor(
    private val context: Context,
) {
    private var landmarker: FaceLandmarker? = null
    private var onMetrics: ((FaceMetrics) -> Unit)? = null
    private var onError: ((String) -> Unit)? = null

    fun start(
        onMetrics: (FaceMetrics) -> Unit,
        onError: (String) -> Unit,
    ) {
        // Closing first releases any earlier landmarker, so repeated starts do not keep an old one
        // open.
        close()
        this.onMetrics = onMetrics
        this.onError = onError

        try {
            val options = FaceLandmarker.FaceLandmarkerOptions.builder()
                .setBaseOptions(
                    BaseOptions.builder()
                        .setModelAssetPath(MODEL_ASSET)
                        .build(),
                )
                .setRunningMode(RunningMode.LIVE_STREAM)
                .setNumFaces(1)
                .setMinFaceDetectionConfidence(0.5f)
                .setMinFacePresenceConfidence(0.5f)
                .setMinTrackingConfidence(0.5f)
                .setOutputFaceBlendshapes(true)
                .setResultListener(::onResult)
                .setErrorListener { error -> this.onError?.invoke(error.message ?: "Face Landmarker error") }
                .build()
            landmarker = FaceLandmarker.createFromOptions(context, options)
        } catch (error: RuntimeException) {
            // On failure the landmarker stays null, so later frames report that it is not ready.
            this.onError?.invoke("Face Landmarker initialization failed: ${error.message ?: "unknown error"}")
        }
    }

    fun process(imageProxy: ImageProxy) {
        // Uptime milliseconds only increase, which live-stream detection requires of its
        // timestamps.
        val frameTimestampMs = SystemClock.uptimeMillis()
        // Rotation is read here because the proxy is closed in the finally block below.
        val rotation = imageProxy.imageInfo.rotationDegrees
        val bitmap = try {
            val converted = Bitmap.createBitmap(
                imageProxy.width,
                imageProxy.height,
                Bitmap.Config.ARGB_8888,
            )
            // The first plane is copied as raw RGBA bytes straight into the ARGB_8888 bitmap.
            val buffer = imageProxy.planes.firstOrNull()?.buffer
                ?: error("Camera frame has no RGBA plane")
            buffer.rewind()
            converted.copyPixelsFromBuffer(buffer)
            converted
        } catch (error: RuntimeException) {
            onError?.invoke("Camera frame conversion failed: ${error.message ?: "unknown error"}")
            null
        } finally {
            // Closing the proxy in every case lets the camera deliver the next frame.
            imageProxy.close()
        }

        val currentBitmap = bitmap ?: return
        try {
            val modelMatrix = Matrix().apply {
                postRotate(rotation.toFloat())
                // Rotate upright, then mirror horizontally.
                postScale(-1f, 1f, currentBitmap.width.toFloat(), currentBitmap.height.toFloat())
            }
            val modelBitmap = Bitmap.createBitmap(
                currentBitmap,
                0,
                0,
                currentBitmap.width,
                currentBitmap.height,
                modelMatrix,
                true,
            )
            // createBitmap can return its source unchanged, so the source is recycled only when a
            // new bitmap was made.
            if (modelBitmap !== currentBitmap) {
                currentBitmap.recycle()
            }
            val mpImage = BitmapImageBuilder(modelBitmap).build()
            // detectAsync returns Unit, so the elvis branch runs only when the landmarker is null.
            landmarker?.detectAsync(mpImage, frameTimestampMs)
                ?: onError?.invoke("Face Landmarker is not ready")
        } catch (error: RuntimeException) {
            onError?.invoke("Face analysis failed: ${error.message ?: "unknown error"}")
        }
    }

    fun close() {
        landmarker?.close()
        landmarker = null
        onMetrics = null
        onError = null
    }

    private fun onResult(
        result: FaceLandmarkerResult,
        inputImage: MPImage,
    ) {
        // Only the first face's blendshapes are used. An absent or empty list yields an empty map.
        val categories = result.faceBlendshapes()
            .orElse(emptyList())
            .firstOrNull()
            .orEmpty()
            .associate { category -> category.categoryName() to category.score() }

        // The presence of landmarks, not of blendshapes, decides faceDetected. The timestamp is
        // the one that was passed to detectAsync.
        onMetrics?.invoke(
            FaceMetricsMapper.fromBlendshapes(
                timestampMs = result.timestampMs(),
                faceDetected = result.faceLandmarks().isNotEmpty(),
                categories = categories,
            ),
        )
    }

    private companion object {
        const val MODEL_ASSET = "face_landmarker.task"
    }
}
