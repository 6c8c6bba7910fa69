// Stand-in for CameraX (androidx.camera, not served): a plain dark view where the camera's picture
// would be; the picture itself is not rebuilt.
package androidx.camera.view

import android.content.Context
import android.graphics.Color
import android.view.View
import androidx.camera.core.Preview

class PreviewView(context: Context) : View(context) {
    var scaleType: ScaleType = ScaleType.FILL_CENTER

    val surfaceProvider: Preview.SurfaceProvider = object : Preview.SurfaceProvider {}

    init {
        setBackgroundColor(Color.rgb(0x2A, 0x30, 0x40))
    }

    enum class ScaleType { FILL_CENTER }
}
