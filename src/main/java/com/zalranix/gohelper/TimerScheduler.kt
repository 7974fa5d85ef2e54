/*
 * Runs one delayed callback at a time: schedule cancels any pending timer and reports onCancel to
 * the old callback, then starts a new Timer whose task sends an empty message with what 1 to the
 * callback's handler. Callbacks must be ViewUpdateListener instances, since each use casts them.
 */
package com.zalranix.gohelper

import java.util.Timer
import java.util.TimerTask

class TimerScheduler {
    private var callback: Callback? = null
    private var delayMillis: Long = 0
    private var timer: Timer? = null

    companion object {
        var instance = TimerScheduler()
    }

    fun cancel() {
        if (timer != null) {
            timer!!.cancel()
            timer = null

            if (callback != null) {
                (callback as ViewUpdateListener).onCancel()
            }
        }
    }

    fun schedule(delayMillis: Long, callback: Callback?) {
        if (timer != null) {
            timer!!.cancel()
            timer = null

            if (this.callback != null) {
                (this.callback as ViewUpdateListener).onCancel()
            }
        }

        // A null callback is allowed; its task then does nothing.
        this.callback = callback
        this.delayMillis = delayMillis
        timer = Timer()
        timer?.schedule(ScheduledTask(callback), delayMillis)
    }

    interface Callback

    class ScheduledTask(private val callback: Callback?) : TimerTask() {

        override fun run() {
            callback?.let { (it as ViewUpdateListener).handler.sendEmptyMessage(1) }
        }
    }
}
