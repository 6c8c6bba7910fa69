// Stand-in for CameraX (androidx.camera, not served): the aspect ratio the app asks for.
package androidx.camera.core

object AspectRatio {
    const val RATIO_4_3 = 0
}
