/*
 * Blacks out the display with a full-screen overlay window that is unlocked by drawing the saved
 * pattern, and optionally switches the backlight off through a root shell and changes the music
 * volume. All setup happens in the constructor, in this order: read the saved backlight values,
 * acquire wake locks, inflate the view, dim the screen, add the window, adjust sound and attach a
 * gesture detector. The configured gesture calls showLockScreen, which reveals the pattern view,
 * restores brightness and schedules an update of the overlay. A correct pattern, or having no
 * saved pattern, hands control back to the service through hideLockScreen. Each root command goes
 * through one su process that is kept in suProcess.
 */
package com.zalranix.gohelper

import android.content.Context
import android.graphics.Color
import android.graphics.PixelFormat
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import android.os.PowerManager
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.GestureDetector
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import com.eftimoff.patternview.PatternView
import com.zalranix.batterygohelper.R
import com.zalranix.gohelper.enums.ActivateScreenType
import com.zalranix.gohelper.enums.LockScreenType
import com.zalranix.gohelper.service.ButtonPressDetectingService
import com.zalranix.gohelper.service.MainListenersService
import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.FileInputStream
import java.io.InputStreamReader

class LockScreenController(val service: MainListenersService, val context: Context, private val lockScreenType: LockScreenType) :
        PatternView.OnPatternDetectedListener, PatternView.OnPatternStartListener {

    val settings = Settings2.instance
    val scheduler = TimerScheduler.instance

    val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    /**
     * Property initializers run before the init block, so these hold the user's values from before
     * dimBrightness overwrites them; if a setting is absent, 80 and automatic mode are used.
     */
    private val originalBrightness = Settings.System.getInt(context.contentResolver, Settings.System.SCREEN_BRIGHTNESS, 80)
    private val originalBrightnessMode = Settings.System.getInt(context.contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC)

    val wakeLockManager = WakeLockManager.instance

    /**
     * Raw value from the backlight file; it stays 0 when that file is not used, and
     * restoreBrightness then writes 80 instead.
     */
    private var savedBrightness = 0
    var savedButtonBrightness = 0
    private var activateScreenType: ActivateScreenType
    var lockView: View? = null
    var patternView: PatternView? = null
    var layoutParams = WindowManager.LayoutParams()
    var savedVolume = 0

    /**
     * Opened by the first runSuCommand call and reused by every later one.
     */
    private var suProcess: Process? = null
    private var suOutputStream: DataOutputStream? = null

    // Unlocks when the drawn pattern matches the saved one, otherwise clears the pattern
    override fun onPatternDetected() {
        if (patternView?.patternString == settings.lockPatternString) {
            service.hideLockScreen(LockScreenType.NONE)
        } else
            patternView?.clearPattern()
    }

    init {
        val fileName = settings.backlightFilePath
        if (settings.isTurnOffCompletely && !TextUtils.isEmpty(fileName)) {
            try {
                // Only the first line is parsed; a missing or unreadable file, an empty file or
                // non-numeric text all fall back to 80.
                savedBrightness = BufferedReader(InputStreamReader(FileInputStream(fileName))).use { it.readLine() }.toInt()
            } catch (t: Exception) {
                savedBrightness = 80
            }
        }

        val fileNameButton = settings.backlightButtonFilePath
        if (settings.isTurnOffCompletely && fileNameButton.isNotEmpty()) {
            var buttonBrightness: Int
            try {
                buttonBrightness = BufferedReader(InputStreamReader(FileInputStream(fileNameButton))).use { it.readLine() }.toInt()
            } catch (t: Exception) {
                buttonBrightness = 1
            }

            savedButtonBrightness = buttonBrightness
        }

        activateScreenType = ActivateScreenType.fromTypeId(settings.activateScreenTypeId)
        // The volume-button mode depends on the button service being connected; if it is not,
        // double tap is used instead.
        if (activateScreenType == ActivateScreenType.VOLUME_BUTTON && !ButtonPressDetectingService.isConnected)
            activateScreenType = ActivateScreenType.DOUBLE_TAP

        val screenWakeLockLevel = if (settings.getBoolean(settings.fullWakeLockKey, false)) PowerManager.FULL_WAKE_LOCK else PowerManager.SCREEN_BRIGHT_WAKE_LOCK
        // The proximity wake lock is used only in proximity mode when the screen is not being
        // turned off completely, the option is not disabled and the device supports it. Otherwise
        // screenWakeLockLevel is used.
        val wakeLockLevel = if (lockScreenType == LockScreenType.PROXIMITY_SENSOR && !settings.isTurnOffCompletely) {
            if (!settings.getBoolean(settings.disableProximityTurnOffScreenKey, false) && wakeLockManager.isLevelSupported(context, PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK))
                PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK
            else
                screenWakeLockLevel
        } else
            screenWakeLockLevel

        // Two requests are made: the first adds ACQUIRE_CAUSES_WAKEUP so the screen turns on, and
        // the second holds the level chosen above.
        wakeLockManager.acquireWakeLock(context, PowerManager.ACQUIRE_CAUSES_WAKEUP or PowerManager.SCREEN_BRIGHT_WAKE_LOCK)
        wakeLockManager.acquireWakeLock(context, wakeLockLevel)

        // Inflated without a parent, so its window size and placement come only from layoutParams.
        lockView = LayoutInflater.from(context).inflate(R.layout.view_locked_screen, null)
        patternView = lockView?.findViewById<PatternView>(R.id.patternView)
        patternView?.setOnPatternDetectedListener(this)
        patternView?.setOnPatternStartListener(this)

        lockView?.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        lockView?.setBackgroundColor(Color.BLACK)

        layoutParams.let {
            // From Android O, apps must use TYPE_APPLICATION_OVERLAY for overlay windows, so the
            // older system type is used only on earlier versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                it.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            else
                it.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR
            it.width = WindowManager.LayoutParams.MATCH_PARENT
            it.height = WindowManager.LayoutParams.MATCH_PARENT
            it.format = PixelFormat.TRANSLUCENT
            // FLAG_KEEP_SCREEN_ON keeps the display lit while the overlay is shown, and because
            // neither not-focusable nor not-touchable is set, the window receives touches.
            it.flags = WindowManager.LayoutParams.FLAG_DITHER or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or WindowManager.LayoutParams.FLAG_DIM_BEHIND
            it.gravity = Gravity.TOP
            it.verticalWeight = 1.0f
            it.horizontalWeight = 1.0f
            it.verticalMargin = 0.0f
            it.horizontalMargin = 0.0f
        }

        // Settings brightness is set to 0 before the window appears, and the backlight files are
        // zeroed only when complete turn-off is enabled.
        dimBrightness(context)
        clearBrightnessFile()
        windowManager.addView(lockView, layoutParams)

        if (settings.isSoundControl) {
            try {
                savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                // Mute defaults to true, so maximize is checked only when mute has been turned off
                // explicitly; either way the prior level is kept in savedVolume.
                if (settings.getBoolean(settings.muteSoundKey, true)) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0)
                } else if (settings.getBoolean(settings.maximizeSoundKey, false)) {
                    val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0)
                }
            } catch (error: Exception) {
                Log2.error("controlSound 1 error: $error")
            }

        }

        // Only the three touch gestures install a detector; for any other type, no gesture
        // listener is attached.
        when (activateScreenType) {
            ActivateScreenType.SINGLE_TAP, ActivateScreenType.DOUBLE_TAP, ActivateScreenType.LONG_PRESS ->
                lockView!!.setOnTouchListener(GestureTouchListener(GestureDetector(context, GestureHandler())))
            else -> {
            }
        }
    }

    fun showLockScreen() {
        // An empty saved pattern means the screen cannot be unlocked by drawing, so the lock is
        // dropped at once.
        if (Settings2.instance.lockPatternString.isNotEmpty()) {
            patternView?.visibility = View.VISIBLE
            restoreBrightness(context)
            try {
                // updateViewLayout throws if the view is no longer attached to the window manager,
                // and in that case it is added again.
                windowManager.updateViewLayout(lockView, layoutParams)
            } catch (e: Exception) {
                e.printStackTrace()
                windowManager.addView(lockView, layoutParams)
            }
            scheduler.schedule(3 * 1000L, ViewUpdateListener(OverlayUpdateHandler(this)))
        } else
            service.hideLockScreen(LockScreenType.NONE)
    }

    /**
     * Each callback acts only for the configured gesture type; returning false for the others
     * leaves the touch unhandled.
     */
    private inner class GestureHandler : GestureDetector.SimpleOnGestureListener() {

        override fun onDoubleTap(e: MotionEvent): Boolean {
            if (activateScreenType == ActivateScreenType.DOUBLE_TAP) {
                showLockScreen()
                return true
            }
            return false
        }

        override fun onLongPress(e: MotionEvent) {
            if (activateScreenType == ActivateScreenType.LONG_PRESS) {
                showLockScreen()
            }
        }

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            if (activateScreenType == ActivateScreenType.SINGLE_TAP) {
                showLockScreen()
                return true
            }
            return false
        }

    }

    /**
     * Switches to manual mode with brightness 0; the root write of 0 to the backlight file runs
     * 800 ms later on the current thread's looper. A missing write-settings permission is logged
     * and skips the file write.
     */
    fun dimBrightness(context: Context) {
        try {
            Settings.System.putInt(context.contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL)
            Settings.System.putInt(context.contentResolver,
                    Settings.System.SCREEN_BRIGHTNESS, 0)

            val fileName = settings.backlightFilePath
            if (settings.isTurnOffCompletely && !TextUtils.isEmpty(fileName)) {
                Handler().postDelayed({ runSuCommand("echo 0 > $fileName") }, 800)
            }
        } catch (e: SecurityException) {
            Log.d(LockScreenController::class.java.simpleName, "Lacking modify settings permission")
        }
    }

    /**
     * Settings brightness 0 is written as 1, and a savedBrightness of 0 becomes 80. For example,
     * original settings brightness 0 and savedBrightness 0 lead to 1 in settings and "echo 80" to
     * the file.
     */
    fun restoreBrightness(context: Context) {
        try {
            Settings.System.putInt(context.contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, originalBrightnessMode)
            Settings.System.putInt(context.contentResolver, Settings.System.SCREEN_BRIGHTNESS,
                    if (originalBrightness == 0) 1 else originalBrightness)

            val fileName = settings.backlightFilePath
            if (settings.isTurnOffCompletely && !TextUtils.isEmpty(fileName)) {
                runSuCommand("echo ${if (savedBrightness == 0) 80 else savedBrightness} > $fileName")
            }
        } catch (e: SecurityException) {
            Log.d(LockScreenController::class.java.simpleName, "Lacking modify settings permission")
        }
    }

    /**
     * Writes 0 to the button backlight file through root only when complete turn-off is on and a
     * path is set.
     */
    fun clearBrightnessFile() {
        try {
            val fileNameButton = settings.backlightButtonFilePath
            if (settings.isTurnOffCompletely && !TextUtils.isEmpty(fileNameButton)) {
                runSuCommand("echo 0 > $fileNameButton")
            }
        } catch (e: SecurityException) {
            Log.d(LockScreenController::class.java.simpleName, "Lacking modify settings permission")
        }
    }

    // Runs the command in a root shell that is started once and then reused
    fun runSuCommand(command: String) {
        try {
            // If starting su fails, the exception is caught and suProcess stays null, so the next
            // call tries again.
            if (suProcess == null) {
                suProcess = Runtime.getRuntime().exec("su")
                suOutputStream = DataOutputStream(suProcess?.outputStream)
            }

            // The trailing newline and the flush make the waiting shell run the command right
            // away; failures are only printed.
            suOutputStream!!.writeBytes("$command\n")
            suOutputStream!!.flush()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
