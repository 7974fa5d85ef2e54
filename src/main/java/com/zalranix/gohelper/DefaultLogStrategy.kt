package com.zalranix.gohelper

import android.util.Log

/**
 * Writes to the system log.
 */
class DefaultLogStrategy {
    fun log(priority: Int, tag: String?, message: String) {
        Log.println(priority, tag, message)
    }
}
