package com.zalranix.gohelper

/**
 * Only keeps the handler it was built with; the body adds no members to TimerScheduler.Callback.
 */
class ViewUpdateListener(val handler: OverlayUpdateHandler) : TimerScheduler.Callback
