// Stand-in for MediaPipe (com.google.mediapipe, not served): the faces found in one image.
package com.google.mediapipe.tasks.vision.facelandmarker

import com.google.mediapipe.tasks.components.containers.Category
import com.google.mediapipe.tasks.components.containers.NormalizedLandmark
import java.util.Optional

class FaceLandmarkerResult(
    private val timestampMs: Long,
    private val faceLandmarks: List<List<NormalizedLandmark>>,
    private val faceBlendshapes: List<List<Category>>,
) {
    fun timestampMs() = timestampMs

    fun faceLandmarks() = faceLandmarks

    /**
     * This stub always returns a present list, which is empty when there is no face. MediaPipe
     * returns an empty Optional when the options did not ask for blendshape output.
     */
    fun faceBlendshapes(): Optional<List<List<Category>>> = Optional.of(faceBlendshapes)
}
