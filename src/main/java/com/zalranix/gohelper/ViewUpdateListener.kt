package com.zalranix.gohelper

/**
 * Keeps the handler it was built with, so TimerScheduler can post to it and, on cancel, drop what
 * is still pending.
 */
class ViewUpdateListener(val handler: OverlayUpdateHandler) : TimerScheduler.Callback {
    fun onCancel() {
        handler.removeMessages(1)
    }
}
