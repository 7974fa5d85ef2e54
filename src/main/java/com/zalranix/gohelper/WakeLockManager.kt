/*
 * Holds one wake lock at a time behind a private lock object. Acquiring releases any held lock
 * before creating and acquiring a new one with the given flags, and release acts only if the lock
 * is held. isLevelSupported asks PowerManager directly.
 */
package com.zalranix.gohelper

import android.content.Context
import android.os.PowerManager

class WakeLockManager {
    private var wakeLock: PowerManager.WakeLock? = null
    private var powerManager: PowerManager? = null
    private val lock = Object()

    fun releaseWakeLock() {
        synchronized(lock) {
            if (wakeLock != null && wakeLock!!.isHeld)
                wakeLock!!.release()
        }
    }

    fun acquireWakeLock(context: Context, wakeLockFlags: Int) {
        synchronized(lock) {
            powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
            if (wakeLock != null && wakeLock!!.isHeld)
                wakeLock!!.release()

            wakeLock = powerManager?.newWakeLock(wakeLockFlags, "BatteryGo:WakeLockTag")
            // Acquired without a timeout, so it stays held until releaseWakeLock or the next
            // acquire.
            wakeLock?.acquire()
        }
    }

    fun isLevelSupported(context: Context, level: Int): Boolean {
        return (context.getSystemService(Context.POWER_SERVICE) as PowerManager).isWakeLockLevelSupported(level)
    }

    companion object {
        var instance = WakeLockManager()
    }
}
