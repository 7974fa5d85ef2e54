package com.zalranix.gohelper

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.PowerManager
import com.zalranix.gohelper.service.MainListenersService

/**
 * Broadcast receiver to determine when the screen is turned off and on.
 */
class ScreenStateReceiver : BroadcastReceiver() {

    /**
     * Screen off stops the listeners service, user present starts it again, and screen on changes
     * nothing.
     */
    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action

        if (Intent.ACTION_SCREEN_OFF == action) {
            // Nothing to do while the lock screen is suspended
            if (MainListenersService.isLockScreenSuspended()) return

            // Stop the service unless the screen is still on and the lock screen is not shown.
            val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
            // isInteractive exists from API 20; older releases fall back to isScreenOn.
            val isInteractive = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) powerManager.isInteractive else powerManager.isScreenOn
            if (isInteractive && !MainListenersService.isLockScreenShown()) {
                return
            }

            MainListenersService.stopService(context)
        } else if (Intent.ACTION_SCREEN_ON == action) {
            // Nothing to do when the screen turns on.
        } else if (Intent.ACTION_USER_PRESENT == action) {
            // The user has unlocked the device.
            MainListenersService.startService(context)
        }
    }

    companion object {

        var receiver: BroadcastReceiver? = null

        /**
         * Registers at most once; later calls do nothing until unregister clears receiver.
         */
        fun register(context: Context) {
            if (receiver == null) {
                receiver = ScreenStateReceiver()
                val filter = IntentFilter(Intent.ACTION_SCREEN_ON)
                filter.addAction(Intent.ACTION_SCREEN_OFF)
                filter.addAction(Intent.ACTION_USER_PRESENT)
                App.instance?.registerReceiver(receiver, filter)
            }
        }

        /**
         * receiver is cleared in finally even when unregisterReceiver throws, so a later register
         * can create a fresh one.
         */
        fun unregister(context: Context) {
            if (receiver != null) {
                try {
                    App.instance?.unregisterReceiver(receiver)
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    receiver = null
                }
            }
        }
    }
}
