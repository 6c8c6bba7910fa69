package com.ixsabex.emojiwall

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.google.mediapipe.tasks.vision.facelandmarker.FaceLandmarker
import java.io.File
import java.time.Duration
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp-xhdpi")
class ShotTmp {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()
    fun shot(name: String) {
        val root = compose.activity.window.decorView
        val b = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(b))
        File("target/$name.png").outputStream().use { b.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
    @Test fun game() {
        shadowOf(compose.activity.application).grantPermissions(Manifest.permission.CAMERA)
        compose.onNode(isToggleable()).performClick()
        compose.onNodeWithText("START").performClick()
        FaceLandmarker.face = mapOf("jawOpen" to 0.6f, "mouthSmileLeft" to 0.3f)
        repeat(60) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33)); Thread.sleep(3); compose.mainClock.advanceTimeBy(33) }
        FaceLandmarker.error = RuntimeException("Face analysis failed: sample error")
        repeat(2) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33)); Thread.sleep(3); compose.mainClock.advanceTimeBy(33) }
        FaceLandmarker.error = null
        compose.waitForIdle()
        shot("game")
    }
}
