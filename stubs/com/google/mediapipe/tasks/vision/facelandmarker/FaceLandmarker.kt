// Stand-in for MediaPipe's face model (com.google.mediapipe, not served; the model is not rebuilt).
// It reports the face that stands before the stand-in camera: `face`, the blendshape scores of one
// face, or null (the default) for none. Only a test's or a try's own call sets `face`, or `error`,
// a model failure reported for each image instead of a result.
package com.google.mediapipe.tasks.vision.facelandmarker

import android.content.Context
import com.google.mediapipe.framework.image.MPImage
import com.google.mediapipe.tasks.components.containers.Category
import com.google.mediapipe.tasks.components.containers.NormalizedLandmark
import com.google.mediapipe.tasks.core.BaseOptions
import com.google.mediapipe.tasks.vision.core.RunningMode

class FaceLandmarker private constructor(private val options: FaceLandmarkerOptions) : AutoCloseable {
    @Volatile
    private var closed = false

    fun detectAsync(image: MPImage, timestampMs: Long) {
        if (closed) return
        error?.let { options.errorListener?.onError(it); return }
        val blendshapes = face
        val result = if (blendshapes == null) {
            FaceLandmarkerResult(timestampMs, emptyList(), emptyList())
        } else {
            FaceLandmarkerResult(
                timestampMs,
                listOf(FACE_OUTLINE),
                listOf(blendshapes.map { (name, score) -> Category(name, score) }),
            )
        }
        options.resultListener?.run(result, image)
    }

    override fun close() {
        closed = true
    }

    fun interface ResultListener {
        fun run(result: FaceLandmarkerResult, input: MPImage)
    }

    fun interface ErrorListener {
        fun onError(error: RuntimeException)
    }

    class FaceLandmarkerOptions private constructor(
        val resultListener: ResultListener?,
        val errorListener: ErrorListener?,
    ) {
        class Builder {
            private var resultListener: ResultListener? = null
            private var errorListener: ErrorListener? = null

            fun setBaseOptions(options: BaseOptions) = this

            fun setRunningMode(mode: RunningMode) = this

            fun setNumFaces(count: Int) = this

            fun setMinFaceDetectionConfidence(confidence: Float) = this

            fun setMinFacePresenceConfidence(confidence: Float) = this

            fun setMinTrackingConfidence(confidence: Float) = this

            fun setOutputFaceBlendshapes(output: Boolean) = this

            fun setResultListener(listener: ResultListener) = apply { resultListener = listener }

            fun setErrorListener(listener: ErrorListener) = apply { errorListener = listener }

            fun build() = FaceLandmarkerOptions(resultListener, errorListener)
        }

        companion object {
            @JvmStatic
            fun builder() = Builder()
        }
    }

    companion object {
        @Volatile
        var face: Map<String, Float>? = null

        @Volatile
        var error: RuntimeException? = null

        /** A few points of a face seen straight on; only their presence is read. */
        private val FACE_OUTLINE = listOf(
            NormalizedLandmark(0.5f, 0.3f, 0f),
            NormalizedLandmark(0.35f, 0.45f, 0f),
            NormalizedLandmark(0.65f, 0.45f, 0f),
            NormalizedLandmark(0.5f, 0.7f, 0f),
        )

        @JvmStatic
        fun createFromOptions(context: Context, options: FaceLandmarkerOptions) = FaceLandmarker(options)
    }
}
