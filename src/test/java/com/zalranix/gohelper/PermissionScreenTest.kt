/*
 * Robolectric tests of the permission screen that opens from the launcher when no permissions have
 * been granted. The Next button must request exactly RequestPermissionActivity.permissions. Once
 * the result for that request arrives, whether granted or denied, the screen must finish and start
 * the main screen. Exit must finish without starting anything. Each test opens the screen from the
 * intent the launch screen started.
 */
package com.zalranix.gohelper

import android.view.View
import com.zalranix.batterygohelper.R
import com.zalranix.gohelper.ui.*
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionScreenTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = TestState.reset()

    /** The launcher intent, without the permissions, opens this screen. */
    private fun open(): RequestPermissionActivity {
        val launch = TestState.startFromLauncher()
        // The permission screen is built from the intent the launch screen started, so it receives
        // what the launch path passes it.
        return Robolectric.buildActivity(RequestPermissionActivity::class.java, shadowOf(launch).nextStartedActivity).setup().get()
    }

    private fun RequestPermissionActivity.tap(id: Int) {
        findViewById<View>(id).performClick()
        // Runs the main looper so that work the click posted has run before the test goes on.
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    private fun RequestPermissionActivity.wentToMainScreen() =
        isFinishing && shadowOf(this).nextStartedActivity.component!!.className == MainActivity::class.java.name

    @Test
    fun nextRequestsThePermissionsAndGoesOnToMainScreen() {
        val screen = open()
        assertTrue(screen.descriptionTextView.text.contains(app.getString(R.string.app_name)))
        screen.tap(R.id.nextButton)
        val request = shadowOf(screen).lastRequestedPermission
        // assertArrayEquals also checks the order of the requested permissions.
        assertArrayEquals(RequestPermissionActivity.permissions, request.requestedPermissions)
        // Grants the permissions in the shadow app as well, so the permission state matches the
        // result delivered below.
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        // All granted (0) comes back.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(4))
        assertTrue(screen.wentToMainScreen())
    }

    @Test
    fun exitClosesAndADenialGoesOnToo() {
        val exit = open()
        exit.tap(R.id.exitButton)
        assertTrue(exit.isFinishing)
        assertNull(shadowOf(exit).nextStartedActivity)
        val screen = open()
        screen.tap(R.id.nextButton)
        val request = shadowOf(screen).lastRequestedPermission
        // Each -1 is PackageManager.PERMISSION_DENIED.
        val denied = IntArray(4) { -1 }
        // Another request's result is not this screen's.
        screen.onRequestPermissionsResult(request.requestCode + 1, request.requestedPermissions, denied)
        // A result with a different request code must leave the screen open.
        assertFalse(screen.isFinishing)
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied)
        // Even with every permission denied, the screen moves on to the main screen.
        assertTrue(screen.wentToMainScreen())
    }
}
