/*
 * Robolectric tests for the two accessibility services and the screen-state receiver. The tests
 * read which "start_service" or "stop_service" action each of them sends to MainListenersService
 * from the next started-service intent. They also check whether the lock screen is shown. Each
 * test starts from TestState.reset() and edits Settings2.instance directly. Every service
 * controller built here goes into one list, and tearDown destroys them all.
 */
package com.zalranix.gohelper

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.os.Looper
import android.os.PowerManager
import android.view.KeyEvent
import android.view.accessibility.AccessibilityEvent
import com.zalranix.gohelper.enums.LockScreenType
import com.zalranix.gohelper.service.ButtonPressDetectingService
import com.zalranix.gohelper.service.MainListenersService
import com.zalranix.gohelper.service.WindowChangeDetectingService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowSettings
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@RunWith(RobolectricTestRunner::class)
class AccessibilityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val s get() = Settings2.instance
    /**
     * Each controller is added here by startListeners and buttons, so tearDown can destroy every
     * service a test built.
     */
    private val services = mutableListOf<ServiceController<*>>()

    @Before
    fun setUp() {
        TestState.reset()
        // The lock screen is not shown without the overlay permission (LockServiceTest checks
        // this), so every test here starts with the permission granted.
        ShadowSettings.setCanDrawOverlays(true)
    }

    @After
    fun tearDown() = services.forEach { it.destroy() }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    // The action of the next service start, as the system would receive it.
    private fun nextAction() = shadowOf(app).nextStartedService?.action

    private fun startListeners() {
        MainListenersService.startService(app)
        // startService only queues the intent. Building the service with that same intent and
        // calling startCommand runs create and onStartCommand as the system would.
        services += Robolectric.buildService(MainListenersService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
    }

    private fun buttons() = Robolectric.buildService(ButtonPressDetectingService::class.java).create().also {
        services += it
        // onServiceConnected and onKeyEvent are protected in AccessibilityService, so the test
        // calls them through reflection.
        ReflectionHelpers.callInstanceMethod<Any>(it.get(), "onServiceConnected")
    }.get()

    private fun key(service: ButtonPressDetectingService, code: Int): Boolean {
        // The returned Boolean tells whether the service consumed the key, which is what the tests
        // assert.
        val consumed = ReflectionHelpers.callInstanceMethod<Boolean>(service, "onKeyEvent",
            ClassParameter.from(KeyEvent::class.java, KeyEvent(KeyEvent.ACTION_DOWN, code)))
        // Idling runs the work the key press posted before the caller checks the lock state.
        idle()
        return consumed
    }

    private fun window(service: WindowChangeDetectingService, pkg: String): String? {
        // The package gets an activity whose class name matches the event's className.
        shadowOf(app.packageManager).addOrUpdateActivity(ActivityInfo().apply { packageName = pkg; name = "$pkg.Main" })
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED).apply {
            packageName = pkg
            className = "$pkg.Main"
        })
        return nextAction()
    }

    /**
     * The ScreenStateReceiver is registered along with a start and unregistered along with a stop,
     * as the first test shows.
     */
    private fun screenReceiverRegistered() = shadowOf(app).registeredReceivers.any { it.broadcastReceiver is ScreenStateReceiver }

    @Test
    fun chosenAppOrLauncherStartsTheServiceAndOtherAppsStopIt() {
        // Only the game is chosen, so its window sends a start and any other package sends a stop.
        s.preferences.edit().putStringSet(s.selectedAppsKey, setOf("com.example.game")).commit()
        val w = Robolectric.buildService(WindowChangeDetectingService::class.java).create().get()
        assertEquals("start_service", window(w, "com.example.game"))
        assertTrue(screenReceiverRegistered())
        assertEquals("stop_service", window(w, "com.example.home"))
        assertFalse(screenReceiverRegistered())

        // With start-for-launcher on and the home intent resolving to com.example.home, the
        // launcher's window now counts as chosen and sends a start.
        s.putBoolean(s.startForLauncherKey, true)
        val home = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
        shadowOf(app.packageManager).addResolveInfoForIntent(home, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.example.home"; name = "Home" }
        })
        assertEquals("start_service", window(w, "com.example.home"))
        assertTrue(screenReceiverRegistered())

        // With useApp off, no window sends anything, so no service start is recorded.
        s.putBoolean(s.useAppKey, false)
        assertNull(window(w, "com.example.other"))
    }

    @Test
    fun volumeKeysLockAndUnlockWithDebounce() {
        s.putBoolean(s.volumeLockKey, true)
        // Volume lock is on, and the activate-screen type id is set to 3 for this test.
        s.putInt(s.activateScreenTypeIdKey, 3)
        startListeners()
        val b = buttons()
        assertTrue(key(b, KeyEvent.KEYCODE_VOLUME_UP))
        assertTrue(MainListenersService.isLockScreenShown())
        // This press comes within the debounce of the one before it. It is still consumed, but the
        // lock screen stays shown.
        assertTrue(key(b, KeyEvent.KEYCODE_VOLUME_DOWN))
        assertTrue(MainListenersService.isLockScreenShown())
        // Sleeping 510 ms lets the next press get past the debounce, so it unlocks.
        Thread.sleep(510)
        assertTrue(key(b, KeyEvent.KEYCODE_VOLUME_DOWN))
        assertFalse(MainListenersService.isLockScreenShown())
    }

    @Test
    fun keysAreSwallowedWhileLockedOnlyWhenHomeBlockingIsOn() {
        startListeners()
        val b = buttons()
        // With no lock screen shown, keys are not consumed.
        assertFalse(key(b, KeyEvent.KEYCODE_VOLUME_UP))
        MainListenersService.sendShowLockScreen(app, LockScreenType.NOTIFICATION)
        idle()
        // When locked but home blocking is off, Back still reaches the app.
        assertFalse(key(b, KeyEvent.KEYCODE_BACK))
        s.putBoolean(s.disableHomeKey, true)
        assertTrue(key(b, KeyEvent.KEYCODE_BACK))
        // Volume up is swallowed while locked with home blocking on. Volume lock is off here, so
        // the lock screen stays shown.
        assertTrue(key(b, KeyEvent.KEYCODE_VOLUME_UP))
        assertTrue(MainListenersService.isLockScreenShown())
    }

    /**
     * The interactive flag is set before the broadcast because the receiver reads it to decide
     * whether to stop the service.
     */
    private fun screenOff(interactive: Boolean): String? {
        shadowOf(app.getSystemService(PowerManager::class.java)).setIsInteractive(interactive)
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        idle()
        return nextAction()
    }

    @Test
    fun screenOffStopsTheServiceAndUserPresentStartsIt() {
        ScreenStateReceiver.register(app)
        assertEquals("stop_service", screenOff(false))
        app.sendBroadcast(Intent(Intent.ACTION_USER_PRESENT))
        idle()
        assertEquals("start_service", nextAction())
    }

    @Test
    fun screenOffKeepsTheServiceWhileOnAndUnlockedOrSuspended() {
        ScreenStateReceiver.register(app)
        // The screen is on and nothing is locked, so there is no action.
        assertNull(screenOff(true))
        MainListenersService.setLockScreenSuspended(true)
        // While the lock screen is suspended, even a non-interactive screen off sends nothing.
        assertNull(screenOff(false))
        MainListenersService.setLockScreenSuspended(false)
        startListeners()
        MainListenersService.sendShowLockScreen(app, LockScreenType.NOTIFICATION)
        idle()
        // Once the lock screen is shown, screen off stops the service even though the screen is
        // still interactive.
        assertEquals("stop_service", screenOff(true))
    }
}
