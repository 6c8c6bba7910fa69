/*
 * Drives the camera permission flow from START. The first request is denied with the rationale
 * still allowed, the retry is denied with no rationale, and the user goes back and starts again.
 * The third request is granted, and the game opens with three skips. answer() plays the system
 * dialog by dispatching a permission result to the activity.
 */
package com.ixsabex.emojiwall

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertNotSame
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowActivity

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp")
class PermissionTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * The last request answered, so each answer can check that the app has made a new one.
     */
    private var lastRequest: ShadowActivity.PermissionsRequest? = null

    /** Answers the camera request that the app has just made, as the system's dialog would. */
    private fun answer(granted: Boolean, askAgainLater: Boolean = true) {
        val request = shadowOf(compose.activity).lastRequestedPermission
        // Fails if the app did not make a new request since the last answer.
        assertNotSame(lastRequest, request)
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA), request.requestedPermissions)
        lastRequest = request
        if (granted) shadowOf(compose.activity.application).grantPermissions(Manifest.permission.CAMERA)
        // False means the system will not ask again, which the app turns into the text pointing to
        // settings.
        shadowOf(compose.activity.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, askAgainLater)
        val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        // Names and results go into the extras the permission result parser reads, one result for
        // the one permission.
        val answer = Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf(result))
        // The requestPermissions key routes the result to the app's permission callback.
        shadowOf(compose.activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, answer)
        compose.waitForIdle()
    }

    @Test
    fun startAsksForTheCameraUntilItIsGranted() {
        compose.onNodeWithText("START").performClick()
        compose.onNodeWithText("カメラを使います").assertIsDisplayed()
        answer(granted = false)
        // After one denial with the rationale allowed, the screen explains why the front camera is
        // needed.
        compose.onNodeWithText("前面カメラで", substring = true).assertIsDisplayed()

        compose.onNodeWithText("カメラを許可する").performClick()
        answer(granted = false, askAgainLater = false)
        // After a denial with no rationale left, only the settings route is offered.
        compose.onNodeWithText("設定からカメラの権限を許可すると遊べます。").assertIsDisplayed()
        compose.onNodeWithText("戻る").performClick()
        compose.onNodeWithText("START").assertIsDisplayed().performClick()

        answer(granted = true)
        // Once the camera is granted, the game screen appears with three skips.
        compose.onNodeWithText("SKIP (3)").assertIsDisplayed()
    }
}
