// Stand-in for MediaPipe (com.google.mediapipe, not served): a point of a face, in 0..1 of the image.
package com.google.mediapipe.tasks.components.containers

data class NormalizedLandmark(val x: Float, val y: Float, val z: Float)
