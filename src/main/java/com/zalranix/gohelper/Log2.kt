package com.zalranix.gohelper

import android.util.Log

/**
 * The app's log: each message goes to every adapter of printer that finds it loggable.
 */
object Log2 {
    val printer = LogPrinter()

    fun log(message: String) {
        printer.print(Log.DEBUG, message)
    }

    fun error(message: String, throwable: Throwable? = null) {
        printer.print(Log.ERROR, if (throwable == null) message else message + "\n" + Log.getStackTraceString(throwable))
    }
}
