// Stand-in for CameraX (androidx.camera, not served): hands the stand-in camera's frames to the
// analyzer on the analyzer's executor, dropping a frame while the last one is still open when the
// strategy is STRATEGY_KEEP_ONLY_LATEST.
package androidx.camera.core

import java.nio.ByteBuffer
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

class ImageAnalysis private constructor(private val backpressureStrategy: Int) {
    private var executor: Executor? = null
    private var analyzer: Analyzer? = null
    private val frameOpen = AtomicBoolean(false)

    fun interface Analyzer {
        fun analyze(image: ImageProxy)
    }

    fun setAnalyzer(executor: Executor, analyzer: Analyzer) {
        this.executor = executor
        this.analyzer = analyzer
    }

    fun clearAnalyzer() {
        analyzer = null
        executor = null
    }

    /** Called by the stand-in camera for each frame: RGBA_8888 pixels in one plane. */
    internal fun deliver(width: Int, height: Int, rotationDegrees: Int, pixels: ByteBuffer) {
        val analyzer = analyzer ?: return
        val executor = executor ?: return
        if (backpressureStrategy == STRATEGY_KEEP_ONLY_LATEST && !frameOpen.compareAndSet(false, true)) return
        val image = ImageProxy(width, height, arrayOf(ImageProxy.PlaneProxy(pixels)), ImageInfo(rotationDegrees)) {
            frameOpen.set(false)
        }
        executor.execute { analyzer.analyze(image) }
    }

    class Builder {
        private var backpressureStrategy = STRATEGY_KEEP_ONLY_LATEST

        fun setTargetAspectRatio(ratio: Int) = this

        fun setTargetRotation(rotation: Int) = this

        fun setBackpressureStrategy(strategy: Int) = apply { backpressureStrategy = strategy }

        /** The stand-in camera gives RGBA_8888 frames only. */
        fun setOutputImageFormat(format: Int) = this

        fun build() = ImageAnalysis(backpressureStrategy)
    }

    companion object {
        const val STRATEGY_KEEP_ONLY_LATEST = 0
        const val OUTPUT_IMAGE_FORMAT_RGBA_8888 = 2
    }
}
