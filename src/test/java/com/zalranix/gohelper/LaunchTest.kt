/*
 * Tests that the launcher entry finishes at once and forwards the user. It goes to the main screen
 * when every permission in RequestPermissionActivity.permissions is granted. Otherwise it goes to
 * the permission screen, which carries the main screen's intent as a URI string.
 */
package com.zalranix.gohelper

import android.content.Intent
import com.zalranix.gohelper.ui.MainActivity
import com.zalranix.gohelper.ui.RequestPermissionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = TestState.reset()

    private fun launch(): Intent {
        val activity = TestState.startFromLauncher()
        assertTrue(activity.isFinishing)
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun launcherOpensMainScreenWhenPermissionsAreGranted() {
        // Granting the whole list sends the launch straight to MainActivity.
        shadowOf(app).grantPermissions(*RequestPermissionActivity.permissions)
        assertEquals(MainActivity::class.java.name, launch().component!!.className)
        // App.onCreate published the application for Settings2 and the receivers.
        assertEquals(app, App.instance)
    }

    @Test
    fun launcherOpensPermissionScreenForwardingToMainScreen() {
        // Dropping only the first permission is enough to route to the permission screen.
        shadowOf(app).grantPermissions(*RequestPermissionActivity.permissions.drop(1).toTypedArray())
        val next = launch()
        assertEquals(RequestPermissionActivity::class.java.name, next.component!!.className)
        // The forwarded intent travels as a URI string in "intent_uri" and is parsed back with
        // flags 0.
        val forward = Intent.parseUri(next.getStringExtra("intent_uri"), 0)
        assertEquals(MainActivity::class.java.name, forward.component!!.className)
    }
}
