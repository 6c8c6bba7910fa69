// Stand-in for CameraX (androidx.camera, not served): one frame of the stand-in camera, open until
// close() hands it back.
package androidx.camera.core

import java.nio.ByteBuffer

class ImageProxy(
    val width: Int,
    val height: Int,
    val planes: Array<PlaneProxy>,
    val imageInfo: ImageInfo,
    private val onClose: () -> Unit,
) : AutoCloseable {
    class PlaneProxy(val buffer: ByteBuffer)

    override fun close() = onClose()
}
