/*
 * Tests for MainListenersService and its lock screen. They cover the notifications, the wake lock
 * and the sensor listeners it sets up. They cover locking through the notification intent,
 * proximity and orientation, and what locking changes and unlocking restores: brightness, music
 * volume, wake-lock level and backlight files. setUp records baseline brightness and volume so the
 * tests can see the values come back. Some work runs on real threads (the pattern timer and the
 * root shell), so waitUntil polls while idling the main looper. tearDown destroys the service only
 * if a test built one.
 */
package com.zalranix.gohelper

import android.app.NotificationManager
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.media.AudioManager
import android.os.Looper
import android.os.PowerManager
import android.provider.Settings.System
import android.view.MotionEvent
import android.view.View
import com.zalranix.batterygohelper.R
import com.zalranix.gohelper.enums.LockScreenType
import com.zalranix.gohelper.service.MainListenersService
import com.zalranix.gohelper.ui.MainActivity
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
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowPowerManager
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class LockServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val s get() = Settings2.instance
    private val cr get() = app.contentResolver
    private val nm get() = shadowOf(app.getSystemService(NotificationManager::class.java))
    private val wm get() = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(Context.WINDOW_SERVICE))
    private val audio get() = app.getSystemService(AudioManager::class.java)
    private val sm get() = shadowOf(app.getSystemService(SensorManager::class.java))
    /**
     * The field is null until start or a test builds the service, so tearDown destroys only a
     * service that exists.
     */
    private var service: ServiceController<MainListenersService>? = null

    @Before
    fun setUp() {
        TestState.reset()
        ShadowSettings.setCanDrawOverlays(true)
        // The baseline is brightness 120 in automatic mode and music volume 7. The lock tests then
        // check that these are replaced and later brought back.
        System.putInt(cr, System.SCREEN_BRIGHTNESS, 120)
        System.putInt(cr, System.SCREEN_BRIGHTNESS_MODE, System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC)
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0)
    }

    @After
    fun tearDown() {
        service?.destroy()
    }

    private fun start(): MainListenersService {
        MainListenersService.startService(app)
        service = Robolectric.buildService(MainListenersService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        return service!!.get()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    // Polls work that runs on real threads, idling the main looper in between, at most 10 s.
    private fun waitUntil(done: () -> Boolean) {
        // The deadline is 10 000 ms. The loop returns as soon as done() holds or time runs out,
        // without failing, so callers assert afterwards.
        val end = java.lang.System.currentTimeMillis() + 10000
        while (!done() && java.lang.System.currentTimeMillis() < end) {
            Thread.sleep(100)
            idle()
        }
    }

    private fun lock(type: LockScreenType = LockScreenType.NOTIFICATION) {
        MainListenersService.sendShowLockScreen(app, type)
        idle()
    }

    /**
     * Returns null when no window or more than one is attached.
     */
    private fun overlay() = wm.views.singleOrNull()

    // Locks with pattern 1-2-3 set and sound control on; returns the overlay.
    private fun lockWithPattern(): View {
        s.lockPatternString = "1-2-3"
        s.putBoolean(s.soundControlKey, true)
        start()
        lock()
        return overlay()!!
    }

    /**
     * Returns null unless the latest wake lock is held. The level comes from its private mFlags
     * field, masked with WAKE_LOCK_LEVEL_MASK to drop any extra flag bits.
     */
    private fun wakeLockLevel(): Int? = ShadowPowerManager.getLatestWakeLock()?.takeIf { it.isHeld }
        ?.let { ReflectionHelpers.getField<Int>(it, "mFlags") and PowerManager.WAKE_LOCK_LEVEL_MASK }

    private fun brightness() = System.getInt(cr, System.SCREEN_BRIGHTNESS) to System.getInt(cr, System.SCREEN_BRIGHTNESS_MODE)

    private fun tap(view: View, times: Int) {
        var t = 0L
        repeat(times) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
            // Each tap lasts 50 ms and taps start 100 ms apart, so tap(view, 2) forms a double
            // tap.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10f, 10f, 0))
            t += 100
        }
        idle()
    }

    private fun draw(root: View, vararg cells: Int) {
        val p = root.findViewById<View>(R.id.patternView)
        cells.forEachIndexed { i, c ->
            val action = if (i == 0) MotionEvent.ACTION_DOWN else if (i == cells.size - 1) MotionEvent.ACTION_UP else MotionEvent.ACTION_MOVE
            // Cell c lies on a 3 x 3 grid at column c % 3 and row c / 3, and each event hits the
            // cell's centre. For example, cell 2 lands at left + 2.5 * width / 3, top + 0.5 *
            // height / 3.
            root.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, p.left + (c % 3 + .5f) * p.width / 3, p.top + (c / 3 + .5f) * p.height / 3, 0))
        }
        idle()
    }

    private fun sensor(type: Int) = ShadowSensor.newInstance(type).also {
        // A maximum range of 5 lets the tests send 5 for far and 0 for near.
        shadowOf(it).setMaximumRange(5f)
        sm.addSensor(it)
    }

    private fun send(sensor: Sensor, vararg values: Float) {
        sm.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build(), sensor)
        idle()
    }

    // Tilts the phone so the orientation listener reads the given angle.
    private fun turn(accelerometer: Sensor, degrees: Int) {
        val r = Math.toRadians(degrees.toDouble())
        // The gravity vector is (-9.8 sin a, 9.8 cos a, 0). For example, 0 degrees gives (0, 9.8)
        // for upright, and 180 degrees gives (0, -9.8) for upside down.
        send(accelerometer, (-9.8 * Math.sin(r)).toFloat(), (9.8 * Math.cos(r)).toFloat(), 0f)
    }

    @Test
    fun startPostsNotificationsListenersAndWakeLock() {
        s.putBoolean(s.useDeviceOrientationKey, true)
        s.putBoolean(s.useProximitySensorKey, true)
        s.putBoolean(s.keepScreenOnKey, true)
        sm.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
        sm.addSensor(ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY))
        val started = start()
        // The foreground notification uses id 3, and the separate tap-to-lock notification read
        // below uses id 4.
        assertEquals(3, shadowOf(started).lastForegroundNotificationId)
        // With keep-screen-on and no lock, the service holds a dim wake lock. When locked it holds
        // a bright one, as a later test shows.
        assertEquals(PowerManager.SCREEN_DIM_WAKE_LOCK, wakeLockLevel())
        // Two listeners are registered, one per added sensor, and the proximity one is a
        // ProximitySensorListener.
        assertEquals(2, sm.listeners.size)
        assertTrue(sm.listeners.any { it is ProximitySensorListener })

        val n = nm.getNotification(4)
        assertEquals(app.getString(R.string.tap_to_lock), n.extras.getString("android.text"))
        n.actions[0].actionIntent.send()
        val open = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, open.component!!.className)
        // The first action opens MainActivity on page 1, the settings page.
        assertEquals(1, open.getIntExtra("page_id", 0))

        n.contentIntent.send()
        // The content intent queues a service start, which the test hands to the same instance
        // with startId 2. The service then shows the lock screen.
        started.onStartCommand(shadowOf(app).nextStartedService, 0, 2)
        assertTrue(MainListenersService.isLockScreenShown())
        assertTrue(overlay() != null)
    }

    @Test
    fun stickyRestartWithANullIntentSetsUpAsOnStart() {
        service = Robolectric.buildService(MainListenersService::class.java).create()
        // A null intent is what a sticky restart delivers, and it must still post the tap-to-lock
        // notification.
        service!!.get().onStartCommand(null, 0, 1)
        assertEquals(app.getString(R.string.tap_to_lock), nm.getNotification(4).extras.getString("android.text"))
    }

    @Test
    fun hideActionTurnsTheNotificationOff() {
        start()
        // The second action turns the notification setting off and cancels notification 4.
        nm.getNotification(4).actions[1].actionIntent.send()
        idle()
        assertFalse(s.isShowPushNotification)
        assertNull(nm.getNotification(4))
    }

    @Test
    fun lockDimsMutesAndTapRevealsThePatternForThreeSeconds() {
        val view = lockWithPattern()
        // Locking sets brightness 0 in manual mode, mutes music and switches to a bright wake
        // lock.
        assertEquals(0 to System.SCREEN_BRIGHTNESS_MODE_MANUAL, brightness())
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        assertEquals(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, wakeLockLevel())
        val pattern = view.findViewById<View>(R.id.patternView)
        // A double tap shows the pattern view and restores brightness while the pattern is
        // visible.
        tap(view, 2)
        assertEquals(View.VISIBLE, pattern.visibility)
        assertEquals(120 to System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, brightness())
        // The 3 s timer runs on a real thread: wait for it.
        waitUntil { pattern.visibility != View.VISIBLE }
        assertEquals(View.GONE, pattern.visibility)
        assertEquals(0 to System.SCREEN_BRIGHTNESS_MODE_MANUAL, brightness())
    }

    @Test
    fun rightPatternUnlocksAndRestores() {
        val view = lockWithPattern()
        tap(view, 2)
        // A partial pattern, 0-1, leaves the screen locked. Cells 0-1-2 match the stored "1-2-3",
        // so stored numbers are the cell index plus one.
        draw(view, 0, 1)
        assertTrue(MainListenersService.isLockScreenShown())
        draw(view, 0, 1, 2)
        assertFalse(MainListenersService.isLockScreenShown())
        assertNull(overlay())
        assertEquals(120 to System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, brightness())
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        // Unlocking releases the wake lock, because keep-screen-on is off in this test.
        assertNull(wakeLockLevel())
    }

    @Test
    fun withoutOverlayPermissionAsksForIt() {
        ShadowSettings.setCanDrawOverlays(false)
        start()
        // Without overlay permission, lock shows a toast and opens the permission screen instead
        // of an overlay.
        lock()
        assertEquals(app.getString(R.string.turn_on_overlay_permission), ShadowToast.getTextOfLatestToast())
        assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).nextStartedActivity.action)
        assertFalse(MainListenersService.isLockScreenShown())
        assertNull(overlay())
    }

    @Test
    fun proximityLocksAfterItsDelayAndOnlyItsOwnTriggerUnlocks() {
        s.putBoolean(s.useProximitySensorKey, true)
        s.putBoolean(s.useDeviceOrientationKey, true)
        val near = sensor(Sensor.TYPE_PROXIMITY)
        val tilt = sensor(Sensor.TYPE_ACCELEROMETER)
        start()
        // Near (0) suspends the lock screen at once. Far (5) before the delay ends means no lock
        // even 300 ms later.
        send(near, 0f)
        assertTrue(MainListenersService.isLockScreenSuspended())
        send(near, 5f)
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)
        assertFalse(MainListenersService.isLockScreenShown())
        send(near, 0f)
        // Near again locks only after 200 ms: nothing at 199 ms, and the lock appears at 200 ms.
        ShadowLooper.idleMainLooper(199, TimeUnit.MILLISECONDS)
        assertFalse(MainListenersService.isLockScreenShown())
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS)
        assertTrue(MainListenersService.isLockScreenShown())
        // Turning upright does not unlock a proximity lock. Only going far again does, and that
        // also ends the suspension.
        turn(tilt, 0)
        assertTrue(MainListenersService.isLockScreenShown())
        send(near, 5f)
        assertFalse(MainListenersService.isLockScreenSuspended())
        assertFalse(MainListenersService.isLockScreenShown())
    }

    @Test
    fun orientationLocksUpsideDownAndUnlocksUpright() {
        s.putBoolean(s.useDeviceOrientationKey, true)
        val tilt = sensor(Sensor.TYPE_ACCELEROMETER)
        start()
        // Traced on the table, the screen locks at 131 but not 130, and at 224 but not 225. Once
        // locked it stays locked across 90 to 270 and unlocks at 89 or 271.
        for ((angle, shown) in listOf(130 to false, 131 to true, 100 to true, 270 to true, 271 to false,
                225 to false, 224 to true, 90 to true, 89 to false)) {
            turn(tilt, angle)
            assertEquals("at $angle", shown, MainListenersService.isLockScreenShown())
        }
    }

    @Test
    fun withoutPatternATapUnlocksAndRestoresTheEarlierValues() {
        // With activate-screen type id 0, a single tap unlocks, as tap(overlay()!!, 1) below
        // shows.
        s.putInt(s.activateScreenTypeIdKey, 0)
        s.putBoolean(s.soundControlKey, true)
        s.putBoolean(s.muteSoundKey, false)
        s.putBoolean(s.maximizeSoundKey, true)
        s.putBoolean(s.keepScreenOnKey, true)
        // The earlier brightness is 0 in manual mode. After unlock it reads back as 1, still
        // manual.
        System.putInt(cr, System.SCREEN_BRIGHTNESS, 0)
        System.putInt(cr, System.SCREEN_BRIGHTNESS_MODE, System.SCREEN_BRIGHTNESS_MODE_MANUAL)
        val max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        start()
        lock()
        // With maximize on, locking raises music to the stream maximum instead of muting.
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        tap(overlay()!!, 1)
        assertFalse(MainListenersService.isLockScreenShown())
        assertEquals(1 to System.SCREEN_BRIGHTNESS_MODE_MANUAL, brightness())
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        // After unlock, keep-screen-on brings back the dim wake lock.
        assertEquals(PowerManager.SCREEN_DIM_WAKE_LOCK, wakeLockLevel())
    }

    // Waits until the root shell has written the files.
    private fun await(vararg files: Pair<java.io.File, String>) {
        // Waits for every file to hold its value, then asserts each one with the file name as the
        // message.
        waitUntil { files.all { it.first.readText().trim() == it.second } }
        files.forEach { assertEquals(it.first.name, it.second, it.first.readText().trim()) }
    }

    @Test
    fun turnOffCompletelyZeroesTheBacklightFilesAndUnlockRestoresThem() {
        // The temp files stand in for the backlight and button-light files, starting at 137 and 2.
        val screen = java.io.File.createTempFile("screen", "").apply { writeText("137\n"); deleteOnExit() }
        val button = java.io.File.createTempFile("button", "").apply { writeText("2\n"); deleteOnExit() }
        s.putBoolean(s.turnOffCompletelyKey, true)
        s.putString(s.backlightFilePathKey, screen.path)
        s.putString(s.backlightButtonFilePathKey, button.path)
        start()
        lock()
        // The service is given 800 ms of main-looper time before the files are checked for zero.
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS)
        await(screen to "0", button to "0")
        MainListenersService.sendHideLockScreen(app)
        idle()
        // Hiding the lock screen writes the original values back.
        await(screen to "137", button to "2")
    }
}
