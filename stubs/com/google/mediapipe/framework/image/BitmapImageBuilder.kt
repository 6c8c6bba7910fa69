// Stand-in for MediaPipe (com.google.mediapipe, not served): builds an MPImage of a bitmap.
package com.google.mediapipe.framework.image

import android.graphics.Bitmap

class BitmapImageBuilder(private val bitmap: Bitmap) {
    fun build() = MPImage(bitmap)
}
