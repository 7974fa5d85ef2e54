/*
 * Handles any posted message, ignoring its contents. It clears and hides the pattern view, dims
 * brightness, clears the brightness file and reapplies the overlay's layout to the window manager.
 */
package com.zalranix.gohelper

import android.os.Handler
import android.os.Message
import android.view.View

class OverlayUpdateHandler(val overlay: LockScreenController) : Handler() {
    override fun handleMessage(message: Message) {
        overlay.patternView?.clearPattern()
        overlay.patternView?.visibility = View.GONE
        overlay.dimBrightness(overlay.context)
        overlay.clearBrightnessFile()
        try {
            overlay.windowManager.updateViewLayout(overlay.lockView, overlay.layoutParams)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
