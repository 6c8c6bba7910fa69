// Stand-in for MediaPipe (com.google.mediapipe, not served): a point in 0..1 of an image.
package com.google.mediapipe.tasks.components.containers

data class NormalizedKeypoint(val x: Float, val y: Float)
