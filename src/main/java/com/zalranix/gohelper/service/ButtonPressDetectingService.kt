/*
 * An accessibility service that intercepts hardware key events to drive the lock screen run by
 * MainListenersService. While the lock screen shows, every key is consumed when the disableHomeKey
 * setting is on or the wake type is VOLUME_BUTTON, and a volume key then asks to hide the lock
 * screen. When the lock screen is hidden but the service runs, a volume key with the volume lock
 * setting on asks to show it. Repeats within 500 ms are consumed without sending another request.
 */
package com.zalranix.gohelper.service

import android.accessibilityservice.AccessibilityService
import android.view.KeyEvent
import android.view.accessibility.AccessibilityEvent
import com.zalranix.gohelper.Settings2
import com.zalranix.gohelper.enums.ActivateScreenType
import com.zalranix.gohelper.enums.LockScreenType

class ButtonPressDetectingService : AccessibilityService() {
    private val prefs: Settings2 = Settings2.instance
    /**
     * Time of the last request sent by a volume key, shared by the hide and show paths.
     */
    private var lastVolumeEventTime: Long = 0

    override fun onServiceConnected() {
        isConnected = true
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent) { /* Not implemented */
    }

    override fun onInterrupt() { /* Not implemented */
    }

    override fun onDestroy() {
        isConnected = false
    }

    override fun onKeyEvent(event: KeyEvent): Boolean {
        if (MainListenersService.isLockScreenShown()) {
            val activateScreenType = ActivateScreenType.fromTypeId(prefs.activateScreenTypeId)
            if (prefs.getBoolean(prefs.disableHomeKey, false) || activateScreenType == ActivateScreenType.VOLUME_BUTTON) {
                if (activateScreenType == ActivateScreenType.VOLUME_BUTTON && (event.keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || event.keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
                    // With lastVolumeEventTime at 1000, a press at 1400 is swallowed and one at
                    // 1600 sends a request.
                    if (System.currentTimeMillis() - lastVolumeEventTime > 500) {
                        lastVolumeEventTime = System.currentTimeMillis()
                        MainListenersService.sendHideLockScreen(this)
                    }
                }
                // Returning true stops the system from passing the event on, whatever key it is.
                return true
            }
        } else if (MainListenersService.isServiceRunning()) {
            if (event.keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || event.keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                if (prefs.getBoolean(prefs.volumeLockKey, false)) {
                    if (System.currentTimeMillis() - lastVolumeEventTime > 500) {
                        lastVolumeEventTime = System.currentTimeMillis()
                        MainListenersService.sendShowLockScreen(this, LockScreenType.VOLUME_BUTTON)
                    }
                    return true
                }
            }
        }

        return super.onKeyEvent(event)
    }

    companion object {
        /**
         * Set in onServiceConnected and cleared in onDestroy; outside code can only read it.
         */
        var isConnected = false
            private set
    }
}
