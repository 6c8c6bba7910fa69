// Stand-in for CameraX (androidx.camera, not served): the process's camera provider. Binding starts
// a stand-in front camera that, while bound and while the owner is at least STARTED, makes a plain
// grey RGBA_8888 frame about every 33 ms of the main looper's clock for the bound ImageAnalysis.
package androidx.camera.lifecycle

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import java.nio.ByteBuffer

class ProcessCameraProvider private constructor() {
    private val handler = Handler(Looper.getMainLooper())
    private var owner: LifecycleOwner? = null
    private var analysis: ImageAnalysis? = null

    private val nextFrame = object : Runnable {
        override fun run() {
            val state = owner?.lifecycle?.currentState ?: return
            if (state == Lifecycle.State.DESTROYED) {
                unbindAll()
                return
            }
            if (state.isAtLeast(Lifecycle.State.STARTED)) {
                val pixels = ByteBuffer.allocateDirect(greyFrame.size).put(greyFrame)
                analysis?.deliver(FRAME_WIDTH, FRAME_HEIGHT, FRONT_CAMERA_ROTATION, pixels)
            }
            handler.postDelayed(this, FRAME_INTERVAL_MS)
        }
    }

    fun bindToLifecycle(owner: LifecycleOwner, selector: CameraSelector, preview: Preview, analysis: ImageAnalysis) {
        unbindAll()
        this.owner = owner
        this.analysis = analysis
        handler.postDelayed(nextFrame, FRAME_INTERVAL_MS)
    }

    fun unbindAll() {
        handler.removeCallbacks(nextFrame)
        owner = null
        analysis = null
    }

    companion object {
        private const val FRAME_INTERVAL_MS = 33L
        private const val FRAME_WIDTH = 160
        private const val FRAME_HEIGHT = 120
        private const val FRONT_CAMERA_ROTATION = 270
        private val greyFrame = ByteArray(FRAME_WIDTH * FRAME_HEIGHT * 4) { if (it % 4 == 3) -1 else 0x80.toByte() }
        private val instance by lazy { ProcessCameraProvider() }

        @JvmStatic
        fun getInstance(context: Context): ListenableFuture<ProcessCameraProvider> = Futures.immediateFuture(instance)
    }
}
