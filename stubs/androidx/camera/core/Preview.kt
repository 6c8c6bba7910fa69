// Stand-in for CameraX (androidx.camera, not served): the preview use case. The camera's picture is
// not rebuilt; the preview only takes the view's surface provider.
package androidx.camera.core

class Preview private constructor() {
    private var surfaceProvider: SurfaceProvider? = null

    fun setSurfaceProvider(provider: SurfaceProvider) {
        surfaceProvider = provider
    }

    interface SurfaceProvider

    class Builder {
        fun setTargetAspectRatio(ratio: Int) = this

        fun setTargetRotation(rotation: Int) = this

        fun build() = Preview()
    }
}
