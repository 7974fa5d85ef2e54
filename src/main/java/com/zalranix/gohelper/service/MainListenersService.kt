/*
 * Runs as a long-lived service that, on start, sets up the helpers turned on in Settings2: a
 * tap-to-lock notification, orientation and proximity listeners, a draggable chat head overlay and
 * a screen wake lock. It also shows or hides a LockScreenController overlay on request. Requests
 * arrive as service start intents (start, show, stop) or as broadcasts caught by
 * LockScreenReceiver, which is registered on start and unregistered in onDestroy. At most one
 * overlay exists at a time, and hideLockScreen restores the volume, brightness, backlight and wake
 * lock state around it. Companion flags record whether the service runs and whether the overlay is
 * shown, so other components can query them without binding.
 */
package com.zalranix.gohelper.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.BitmapFactory
import android.hardware.Sensor
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.IBinder
import android.os.PowerManager
import android.provider.Settings
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.OrientationEventListener
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.zalranix.batterygohelper.R
import com.zalranix.gohelper.ChatHeadClickListener
import com.zalranix.gohelper.ChatHeadView
import com.zalranix.gohelper.Log2
import com.zalranix.gohelper.ProximitySensorListener
import com.zalranix.gohelper.RotationListener
import com.zalranix.gohelper.ServiceSettingsListener
import com.zalranix.gohelper.Settings2
import com.zalranix.gohelper.ToastUtils
import com.zalranix.gohelper.TouchDragController
import com.zalranix.gohelper.WakeLockManager
import com.zalranix.gohelper.enums.LockScreenType
import com.zalranix.gohelper.enums.LockScreenType.NONE
import com.zalranix.gohelper.receiver.HideNotificationReceiver
import com.zalranix.gohelper.ui.LaunchActivity
import com.zalranix.gohelper.ui.MainActivity
import com.zalranix.gohelper.LockScreenController

class MainListenersService : Service() {

    companion object {
        /**
         * Id of the tap-to-lock notification posted on start and canceled in onDestroy; it differs
         * from the foreground notification's id so that neither one replaces the other.
         */
        const val FLOAT_NOTIFICATION_ID = 4
        private const val MAIN_SERVICE_NOTIFICATION_ID = 3

        private const val ACTION_SHOW_LOCK_SCREEN = "show_lock_screen"
        private const val ACTION_HIDE_LOCK_SCREEN = "hide_lock_screen"
        private const val ACTION_START_SERVICE = "start_service"
        private const val ACTION_STOP_SERVICE = "stop_service"

        private const val KEY_LOCK_SCREEN_TYPE = "lock_screen_type"

        /**
         * These flags live in the companion, so they are process-wide and readable through the
         * getters below; isRunning follows onCreate and onDestroy, lockScreenShown follows the
         * overlay, and lockScreenSuspended is only stored and returned here.
         */
        private var isRunning = false
        private var lockScreenShown = false
        private var lockScreenSuspended = false

        fun startService(context: Context) {
            val intent = Intent(context, MainListenersService::class.java)
            intent.action = ACTION_START_SERVICE
            // A start through startForegroundService obliges the service to call startForeground
            // soon, which onStartCommand does before handling any action on O and later.
            ContextCompat.startForegroundService(context, intent)
        }

        fun stopService(context: Context) {
            // On O and later the stop request is itself delivered as a foreground start, so
            // onStartCommand still posts its foreground notification before stopSelf runs; older
            // versions stop the service directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val intent = Intent(context, MainListenersService::class.java)
                intent.action = ACTION_STOP_SERVICE
                ContextCompat.startForegroundService(context, intent)
            } else {
                context.stopService(Intent(context, MainListenersService::class.java))
            }
        }

        /**
         * Reaches a service only while its LockScreenReceiver is registered, that is after a start
         * action; if no service is running, the broadcast has no effect here.
         */
        fun sendShowLockScreen(context: Context, lockScreenType: LockScreenType) {
            context.sendBroadcast(Intent(ACTION_SHOW_LOCK_SCREEN).apply {
                putExtra(KEY_LOCK_SCREEN_TYPE, lockScreenType.typeId)
            })
        }

        /**
         * No type extra is added, so the receiver reads NONE's typeId as its fallback for the hide
         * request.
         */
        fun sendHideLockScreen(context: Context) {
            context.sendBroadcast(Intent(ACTION_HIDE_LOCK_SCREEN))
        }

        fun setLockScreenSuspended(lockScreenSuspended: Boolean) {
            Companion.lockScreenSuspended = lockScreenSuspended
        }

        fun isLockScreenSuspended() = lockScreenSuspended

        fun isServiceRunning() = isRunning

        fun isLockScreenShown() = lockScreenShown
    }

    /**
     * Declared inner so that it can call showLockScreen and hideLockScreen on the running service
     * instance.
     */
    private inner class LockScreenReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent?) {
            if (intent == null) {
                return
            }
            when (intent.action) {
                ACTION_SHOW_LOCK_SCREEN -> showLockScreen(LockScreenType.fromTypeId(intent.getIntExtra(KEY_LOCK_SCREEN_TYPE, LockScreenType.NONE.typeId)))
                ACTION_HIDE_LOCK_SCREEN -> hideLockScreen(LockScreenType.fromTypeId(intent.getIntExtra(KEY_LOCK_SCREEN_TYPE, LockScreenType.NONE.typeId)))
            }
        }
    }

    /**
     * Shared wake lock holder: acquired on start when keep-screen-on is set, possibly reacquired
     * by hideLockScreen, and released in onDestroy.
     */
    private val keepAliveHelper = WakeLockManager.instance
    private var orientationListener: OrientationEventListener? = null
    private var sensorListener: SensorEventListener? = null
    private var chatHeadManager: TouchDragController? = null
    private val lockScreenReceiver = LockScreenReceiver()
    /**
     * Type that opened the current overlay; hideLockScreen compares each hide request against it.
     */
    private var lockScreenType = NONE
    /**
     * Non-null exactly while an overlay is shown, and showLockScreen refuses to open a second one
     * while it is set.
     */
    private var lockScreenOverlay: LockScreenController? = null

    @JvmField
    val settings = Settings2.instance

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        // if the service is not destroyed, onCreate should only be called once
        isRunning = true
    }

    override fun onDestroy() {
        // Runs first so that the overlay's restore steps happen; it may reacquire the wake lock
        // when keep-screen-on is set, which is why releaseWakeLock comes after it.
        hideLockScreen(NONE)

        // release the keep alive wake lock if we have one
        keepAliveHelper.releaseWakeLock()

        val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        nm.cancel(FLOAT_NOTIFICATION_ID)

        orientationListener?.disable()
        orientationListener = null

        // Only listeners that were created on start are non-null here, so only those are disabled
        // or unregistered.
        sensorListener?.let {
            val sm = getSystemService(Context.SENSOR_SERVICE) as SensorManager
            sm.unregisterListener(it)
            sensorListener = null
        }

        // removeViewImmediate throws IllegalArgumentException for a view that is not attached, so
        // each removal is caught on its own and one missing view does not stop the others from
        // being removed.
        chatHeadManager?.let { manager ->
            try {
                manager.windowManager.removeViewImmediate(manager.fullscreenObserver)
            } catch (e: IllegalArgumentException) {
            }

            try {
                manager.windowManager.removeViewImmediate(manager.trashHelper)
            } catch (e: IllegalArgumentException) {
            }

            manager.attachedViews.forEach { view ->
                try {
                    manager.windowManager.removeViewImmediate(view)
                } catch (e: IllegalArgumentException) {
                }
            }
            manager.attachedViews.clear()
        }
        chatHeadManager = null

        try {
            // unregisterReceiver throws when the receiver was never registered, for example when
            // this instance only handled show or stop commands.
            unregisterReceiver(lockScreenReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        isRunning = false
    }

    // ----------------------------------------------------------------
    // Commands
    // On Android O and later the service starts in the foreground
    // (creating a notification on the status bar).
    // ----------------------------------------------------------------
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        // startForeground runs before the action switch, for every command including show and
        // stop, because any of them may have been sent through startForegroundService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            var mainChannelId = ""
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mainChannelId = "battery_go_main"
                val name = "Main service"
                val importance = NotificationManager.IMPORTANCE_DEFAULT
                val mChannel = NotificationChannel(mainChannelId, name, importance)
                mChannel.setShowBadge(false)
                mChannel.enableVibration(false)
                mChannel.vibrationPattern = longArrayOf(0, 0, 0, 0, 0, 0, 0, 0, 0)
                mChannel.setSound(null, null)
                val notificationManager =
                    getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.createNotificationChannel(mChannel)
            }
            val intent1 = LaunchActivity.starter.createIntent(this)
            val pendingIntent = PendingIntent.getActivity(
                this,
                0,
                intent1,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
            // Minimal priority and secret visibility keep the required foreground notification
            // unobtrusive; tapping it opens LaunchActivity.
            val notification: Notification = NotificationCompat.Builder(this, mainChannelId).apply {
                setVisibility(NotificationCompat.VISIBILITY_SECRET)
                setPriority(NotificationCompat.PRIORITY_MIN)
                setContentTitle("${getString(R.string.app_name)} active")
                setContentIntent(pendingIntent)
                setColor(ContextCompat.getColor(this@MainListenersService, R.color.colorPrimary))
                setSmallIcon(R.drawable.ic_pokeball_white_24dp)
                setShowWhen(false)
                setVibrate(longArrayOf(0))
                setSound(null)
            }.build()

            startForeground(MAIN_SERVICE_NOTIFICATION_ID, notification)
        }

        // A sticky restart after the process was killed brings a null intent: set up as on start.
        when (intent?.action ?: ACTION_START_SERVICE) {
            ACTION_START_SERVICE -> {
                // Registered on every start command; onDestroy is where it is unregistered.
                registerReceiver(
                        lockScreenReceiver,
                        IntentFilter(ACTION_SHOW_LOCK_SCREEN).apply {
                            addAction(ACTION_HIDE_LOCK_SCREEN)
                        }
                )

                // Create lock screen notification.
                if (settings.isShowPushNotification) {
                    val title = getString(R.string.app_name)
                    val text = getString(R.string.tap_to_lock)
                    // Tapping the notification sends this service ACTION_SHOW_LOCK_SCREEN with the
                    // NOTIFICATION type, which is handled by the show branch below; on O and later
                    // this goes through getForegroundService, so startForeground runs again first.
                    val notificationIntent = Intent(this, MainListenersService::class.java)
                    notificationIntent.action = ACTION_SHOW_LOCK_SCREEN
                    notificationIntent.putExtra(KEY_LOCK_SCREEN_TYPE, LockScreenType.NOTIFICATION.typeId)
                    val pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) PendingIntent.getForegroundService(this, 0,
                            notificationIntent, 0) else PendingIntent.getService(this, 0, notificationIntent, 0)
                    val largeIcon = BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher)
                    val openApp = MainActivity.createIntent(this).apply {
                        this.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        putExtra("page_id", 1)
                    }
                    // The request code is the millisecond clock truncated to Int.
                    val openAppPending = PendingIntent.getActivity(this, System.currentTimeMillis().toInt(), openApp, 0)
                    val hideNotification = Intent(this, HideNotificationReceiver::class.java).apply {
                        action = HideNotificationReceiver.action
                    }
                    val hideNotificationPending = PendingIntent.getBroadcast(this, System.currentTimeMillis().toInt(), hideNotification, 0)

                    var notificationChannelId = ""
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        notificationChannelId = "battery_go_notification"
                        val name = "Lock screen notification"
                        val importance = NotificationManager.IMPORTANCE_DEFAULT
                        val mChannel = NotificationChannel(notificationChannelId, name, importance)
                        mChannel.setShowBadge(false)
                        mChannel.enableVibration(false)
                        mChannel.vibrationPattern = longArrayOf(0, 0, 0, 0, 0, 0, 0, 0, 0)
                        mChannel.setSound(null, null)
                        val notificationManager =
                            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                        notificationManager.createNotificationChannel(mChannel)
                    }
                    val notification: Notification = NotificationCompat.Builder(this, notificationChannelId).apply {
                        setContentTitle(title)
                        setContentText(text)
                        setSmallIcon(R.drawable.ic_pokeball_white_24dp)
                        setLargeIcon(largeIcon)
                        setAutoCancel(false)
                        // Ongoing and not auto-cancelled, so the notification stays until the Hide
                        // action runs or onDestroy cancels it.
                        setOngoing(true)
                        setVibrate(longArrayOf(0))
                        setSound(null)
                        setContentIntent(pendingIntent)
                        addAction(
                                R.drawable.ic_open_in_new_grey600_24dp,
                                getString(R.string.open_app),
                                openAppPending
                        )
                        addAction(
                                R.drawable.ic_close_grey600_24dp,
                                getString(R.string.hide),
                                hideNotificationPending
                        )
                    }.build()

                    val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    nm.notify(FLOAT_NOTIFICATION_ID, notification)
                }

                // Create orientation listener.
                if (settings.isUseDeviceOrientation && orientationListener == null) {
                    val autoUnlock = settings.isUseDeviceOrientationAutoUnlock
                    orientationListener = RotationListener(this, autoUnlock, this, SensorManager.SENSOR_DELAY_NORMAL)
                    orientationListener?.let {
                        // The listener is enabled only when the device can report orientation;
                        // otherwise it stays disabled but is still kept.
                        if (it.canDetectOrientation()) {
                            it.enable()
                        } else {
                            it.disable()
                        }
                    }
                }

                // Create sensor listener.
                if (settings.isUseProximitySensor && sensorListener == null) {
                    val autoUnlock = settings.isUseProximitySensorAutoUnlock

                    val sm = getSystemService(Context.SENSOR_SERVICE) as SensorManager
                    val sensor = sm
                        .getDefaultSensor(Sensor.TYPE_PROXIMITY)

                    sensorListener = ProximitySensorListener(this, sensor, autoUnlock)
                    sm.registerListener(sensorListener, sensor,
                        SensorManager.SENSOR_DELAY_NORMAL)
                }

                // Create chat head.
                if (settings.isShowChatHead && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this))) {
                    if (chatHeadManager == null) {

                        val metrics = DisplayMetrics()

                        @Suppress("DEPRECATION")
                        (getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getMetrics(metrics)
                        val chatHeadView = LayoutInflater.from(this).inflate(R.layout.view_chat_head, null, false) as ImageView
                        chatHeadView.setOnClickListener(ChatHeadClickListener(this))

                        chatHeadManager = TouchDragController(this, ServiceSettingsListener(this))
                        chatHeadManager?.apply {
                            val manager = this
                            dragMode = 1

                            // Modes 1 and 3 show the attached views, mode 2 hides them and the trash.
                            when (dragMode) {
                                1, 3 -> attachedViews.forEach { it.visibility = View.VISIBLE }
                                2 -> {
                                    attachedViews.forEach { it.visibility = View.GONE }
                                    trashHelper.dismiss()
                                }
                            }

                            trashHelper.apply {
                                fixedIconView.setImageResource(R.drawable.ic_delete_white_24dp)
                                actionIconView.setImageResource(R.drawable.ic_trash_action)

                                // The trash action icon size is taken from the drawable's
                                // intrinsic size, and only when a drawable is set.
                                val drawable = actionIconView.drawable
                                if (null != drawable) {
                                    actionIconWidth = drawable.intrinsicWidth
                                    actionIconHeight = drawable.intrinsicHeight
                                }
                            }

                            // Converts 16 dp to pixels; for example, a density of 2.0 gives a
                            // margin of 32 px.
                            val margin = (16 * metrics.density).toInt()

                            // When no position has been saved, Int.MIN_VALUE is handed to the view
                            // unchanged.
                            val x = settings.getInt(settings.floatingViewXPositionKey, Int.MIN_VALUE)
                            val y = settings.getInt(settings.floatingViewYPositionKey, Int.MIN_VALUE)

                            // Read before this head is added to attachedViews, so it is true only
                            // when no head was attached yet.
                            val shouldShowFullscreenObserver = attachedViews.isEmpty()

                            ChatHeadView(context).apply {
                                xPosition = x
                                yPosition = y

                                controller = manager
                                shape = 1.0f

                                screenMargin = margin
                                moveDirection = 0

                                windowSupportsAlpha = true

                                isMovable = true

                                touchExclusionRect.set(screenBounds)

                                chatHeadView.layoutParams = FrameLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                                )
                                addView(chatHeadView)

                                if (dragMode == 2) {
                                    visibility = View.GONE
                                }

                                attachedViews.add(this)

                                trashHelper.controller = manager

                                windowManager.addView(this, rootParams)

                                // The first head also adds the fullscreen observer and becomes
                                // currentView; otherwise the trash view is removed first, because
                                // adding a view that is already attached makes addView throw.
                                if (shouldShowFullscreenObserver) {
                                    windowManager.addView(fullscreenObserver, fullscreenObserver.windowParams)
                                    currentView = this
                                } else {
                                    try {
                                        windowManager.removeViewImmediate(trashHelper)
                                    } catch (e: IllegalArgumentException) {
                                    }
                                }
                                // The trash view is added after the chat head in both cases.
                                windowManager.addView(trashHelper, trashHelper.windowParams)
                            }
                        }
                    }
                }

                if (settings.isKeepScreenOn) {
                    // Keep-screen-on holds a bright wake lock when do-not-dim is set, and a dim
                    // one otherwise.
                    keepAliveHelper.acquireWakeLock(this, if (settings.isDoNotDimScreen) PowerManager.SCREEN_BRIGHT_WAKE_LOCK else PowerManager.SCREEN_DIM_WAKE_LOCK)
                }
            }

            ACTION_SHOW_LOCK_SCREEN -> {
                // A missing extra falls back to -1 before the lookup.
                val type = intent!!.getIntExtra(KEY_LOCK_SCREEN_TYPE, -1)
                showLockScreen(LockScreenType.fromTypeId(type))
            }

            ACTION_STOP_SERVICE -> stopSelf()
        }

        return START_STICKY
    }

    fun showLockScreen(lockScreenType: LockScreenType) {
        // Returns early when an overlay is already shown or the requested type is NONE.
        if (null != lockScreenOverlay || lockScreenType == NONE) {
            return
        }

        // Without the overlay permission, the method shows a toast, opens the system permission
        // screen and returns without showing anything; the lock must be requested again once the
        // permission is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
            !Settings.canDrawOverlays(this)) {
            ToastUtils.showToast(this, R.string.turn_on_overlay_permission, Toast.LENGTH_LONG)

            val overlayPermissionIntent = Intent(
                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:com.zalranix.batterygohelper")
            )

            overlayPermissionIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(overlayPermissionIntent)

            return
        }

        this.lockScreenType = lockScreenType
        lockScreenOverlay = LockScreenController(this, this, this.lockScreenType)
        lockScreenShown = true
    }

    /**
     * Wraps the value in single quotes and turns each embedded quote into '\'' so the shell reads
     * it as one literal word; for example, it's becomes 'it'\''s'.
     */
    private fun shellQuote(value: String): String = "'" + value.replace("'", "'\\''") + "'"

    fun hideLockScreen(lockScreenType: LockScreenType) {
        // Hides only for a NONE request or one matching the opening type; for example, an overlay
        // opened with NOTIFICATION ignores a hide request carrying any other non-NONE type.
        lockScreenOverlay?.let { overlay ->
            if (lockScreenType == NONE ||
                lockScreenType == this@MainListenersService.lockScreenType) {
                overlay.scheduler.cancel()
                if (overlay.settings.isMuteSound) {
                    try {
                        // Puts the music stream back to the volume the overlay saved, but only
                        // when mute-sound is on.
                        overlay.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, overlay.savedVolume, 0)
                    } catch (e: Exception) {
                        Log2.log("unMuteSound 2 error: $e")
                    }
                }
                overlay.restoreBrightness(overlay.service)
                try {
                    val filePath = overlay.settings.backlightButtonFilePath
                    // The button backlight is restored only when turn-off-completely is on and a
                    // file path is set; both the saved value and the path are passed through
                    // shellQuote.
                    if (overlay.settings.isTurnOffCompletely && !TextUtils.isEmpty(filePath)) {
                        overlay.runSuCommand("echo " + shellQuote(overlay.savedButtonBrightness.toString()) + " > " + shellQuote(filePath))
                    }
                } catch (e: SecurityException) {
                    Log.d(LockScreenController::class.java.simpleName, "Lacking modify settings permission")
                }
                // The restore commands were the session's last, so the root shell exits after them.
                if (overlay.settings.isTurnOffCompletely) {
                    overlay.runSuCommand("exit")
                }
                overlay.lockView?.let { view ->
                    try {
                        overlay.windowManager.removeView(view)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // After the overlay closes, the wake lock follows the service settings again
                // rather than whatever the overlay held.
                if (overlay.settings.isKeepScreenOn) {
                    overlay.wakeLockManager.acquireWakeLock(overlay.service, if (overlay.settings.isDoNotDimScreen) PowerManager.SCREEN_BRIGHT_WAKE_LOCK else PowerManager.SCREEN_DIM_WAKE_LOCK)
                } else {
                    overlay.wakeLockManager.releaseWakeLock()
                }
                // Clearing these lets a later showLockScreen open a new overlay.
                lockScreenOverlay = null
                lockScreenShown = false
            }
        }
    }
}
