/*
 * Watches window-state changes as an accessibility service and starts or stops
 * MainListenersService, together with ScreenStateReceiver, based on which app has come to the
 * foreground. A selected app starts both. The home screen starts both only when launcher
 * auto-start is on, and any other activity stops both. The companion flag is set on connect and
 * cleared on destroy.
 */
package com.zalranix.gohelper.service

import android.accessibilityservice.AccessibilityService
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.text.TextUtils
import android.view.accessibility.AccessibilityEvent
import com.zalranix.gohelper.Log2
import com.zalranix.gohelper.ScreenStateReceiver
import com.zalranix.gohelper.Settings2

class WindowChangeDetectingService : AccessibilityService() {

    companion object {
        var serviceRunning = false

        fun isServiceRunning() = serviceRunning
    }

    private val settings = Settings2.instance

    override fun onAccessibilityEvent(event: AccessibilityEvent?) {
        if (event == null || event.eventType != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            return
        }

        // Events without a package or class name cannot name a component, so they are skipped.
        if (TextUtils.isEmpty(event.packageName) || TextUtils.isEmpty(event.className)) {
            return
        }

        try {
            val componentName = ComponentName(event.packageName.toString(), event.className.toString())
            val activityInfo = try {
                packageManager.getActivityInfo(componentName, 0)
            } catch (e: PackageManager.NameNotFoundException) {
                // Activity does not exist
                null
            }

            // Only windows whose class resolves to a real activity count, so windows of other
            // classes cause neither a start nor a stop.
            if (null != activityInfo) {
                // When the use-app setting has never been saved, it defaults to on.
                if (settings.getBoolean(settings.useAppKey, true)) {
                    // check if current foreground app is a favorite app
                    val favApps = settings.selectedApps
                    if (null != favApps && favApps.contains(componentName.packageName)) {
                        // hide notification bar
                        ScreenStateReceiver.register(this)

                        // start MainListenersService
                        MainListenersService.startService(this)
                    } else {
                        // check if auto start for launcher is enabled
                        if (settings.getBoolean(settings.startForLauncherKey, false)) {
                            // check if current foreground app is home screen
                            val intent = Intent(Intent.ACTION_MAIN)
                            intent.addCategory(Intent.CATEGORY_HOME)

                            // The current home app is the activity that resolves a MAIN/HOME
                            // intent, and its package is compared with the event's package.
                            val res = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)
                            val currentHomePackage = res!!.activityInfo.packageName
                            if (currentHomePackage == event.packageName.toString()) {
                                // hide notification bar
                                ScreenStateReceiver.register(this)

                                // start MainListenersService
                                MainListenersService.startService(this)
                            } else {
                                // stop MainListenersService
                                MainListenersService.stopService(this)

                                // resume notification bar
                                ScreenStateReceiver.unregister(this)
                            }
                        } else {
                            // stop MainListenersService
                            MainListenersService.stopService(this)

                            // resume notification bar
                            ScreenStateReceiver.unregister(this)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Any failure, including a missing home resolution, is logged and the event is
            // dropped.
            Log2.log("onAccessibilityEvent error: $e")
        }
    }

    override fun onInterrupt() {
    }

    override fun onServiceConnected() {
        serviceRunning = true
    }

    /**
     * Unregistering here means the receiver does not outlive this accessibility service.
     */
    override fun onDestroy() {
        serviceRunning = false

        ScreenStateReceiver.unregister(this)
    }
}
