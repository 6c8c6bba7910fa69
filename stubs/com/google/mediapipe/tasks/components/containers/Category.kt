// Stand-in for MediaPipe (com.google.mediapipe, not served): one named score, such as a blendshape.
package com.google.mediapipe.tasks.components.containers

class Category(private val categoryName: String, private val score: Float) {
    fun categoryName() = categoryName

    fun score() = score
}
