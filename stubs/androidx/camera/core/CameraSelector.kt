// Stand-in for CameraX (androidx.camera, not served): the stand-in camera is always the front one.
package androidx.camera.core

class CameraSelector private constructor() {
    companion object {
        @JvmField
        val DEFAULT_FRONT_CAMERA = CameraSelector()
    }
}
