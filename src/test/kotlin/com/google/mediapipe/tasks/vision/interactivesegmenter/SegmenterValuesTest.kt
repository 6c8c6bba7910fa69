/*
 * Checks the value rules of two builder-made types, Stroke and InteractiveSegmenterOptions. Values
 * built from the same fields must be equal with equal hashes, and a built stroke must not change
 * when the list it was given is cleared later. build() with required properties unset must throw
 * IllegalStateException, naming each missing one.
 */
package com.google.mediapipe.tasks.vision.interactivesegmenter

import com.google.mediapipe.tasks.components.containers.NormalizedKeypoint
import com.google.mediapipe.tasks.core.BaseOptions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class SegmenterValuesTest {
    /**
     * A mutable list, so that a test can clear it after a stroke has been built from it.
     */
    private val points = mutableListOf(NormalizedKeypoint(0.1f, 0.2f), NormalizedKeypoint(0.3f, 0.4f))

    private fun stroke(completed: Boolean) =
        Stroke.builder().setBrushMode(Stroke.BrushMode.FOREGROUND).setPoints(points).setCompleted(completed).build()

    @Test
    fun buildersMakeValuesEqualByTheirFields() {
        val stroke = stroke(true)
        // Clearing the source list after build must leave the built stroke's two points in place.
        points.clear()
        assertEquals(2, stroke.points().size)
        assertEquals(stroke, Stroke.builder().setBrushMode(Stroke.BrushMode.FOREGROUND).setPoints(stroke.points()).setCompleted(true).build())
        assertEquals(stroke.hashCode(), Stroke.builder().setBrushMode(Stroke.BrushMode.FOREGROUND).setPoints(stroke.points()).setCompleted(true).build().hashCode())
        // The next stroke(true) reads the now empty list, so it must differ from the two-point
        // stroke.
        assertNotEquals(stroke, stroke(true))
        assertNotEquals(stroke(true), stroke(false))

        fun options(model: String) = InteractiveSegmenterOptions.builder().setBaseOptions(BaseOptions.builder().setModelAssetPath(model).build()).build()
        assertEquals(options("a.tflite"), options("a.tflite"))
        assertEquals(options("a.tflite").hashCode(), options("a.tflite").hashCode())
        assertNotEquals(options("a.tflite"), options("b.tflite"))
    }

    @Test
    fun buildNamesEveryMissingProperty() {
        val stroke = assertThrows(IllegalStateException::class.java) { Stroke.builder().setBrushMode(Stroke.BrushMode.BACKGROUND).build() }
        // Both missing properties are named in one message, separated by a space, in the order the
        // assertion gives.
        assertEquals("Missing required properties: points completed", stroke.message)
        val options = assertThrows(IllegalStateException::class.java) { InteractiveSegmenterOptions.builder().build() }
        assertEquals("Missing required properties: baseOptions", options.message)
    }
}
