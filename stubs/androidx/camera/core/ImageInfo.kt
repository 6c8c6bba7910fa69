// Stand-in for CameraX (androidx.camera, not served): what a frame says of itself.
package androidx.camera.core

class ImageInfo(val rotationDegrees: Int)
