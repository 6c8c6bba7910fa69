// Stand-in for MediaPipe (com.google.mediapipe, not served): an image handed to a task.
package com.google.mediapipe.framework.image

import android.graphics.Bitmap

class MPImage internal constructor(val bitmap: Bitmap)
